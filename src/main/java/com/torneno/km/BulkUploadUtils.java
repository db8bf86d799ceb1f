/*
 * Unpacks an uploaded zip into a folder tree: each directory entry becomes a folder under the
 * target folder, and each file entry becomes a document whose bytes are written to the path the
 * document service assigns. uploadZippedDocuments first collects entry metadata through
 * readEntries, then streams the upload with ZipInputStream and hands each entry to createDirectory
 * or createFile. A map from zip directory path to folder id is shared by these calls, so each
 * folder is created once and files find their parent folder. Folder-creation errors are logged and
 * turned into an id of -1 rather than thrown.
 */
package com.torneno.km;

import com.torneno.asl3.servicefw.connect.ServiceException;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidFolderException;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.google.common.io.Closeables;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.struts.upload.FormFile;

public class BulkUploadUtils {
	private static final Logger LOGGER = Logger.getLogger(BulkUploadUtils.class);
	
	/**
	 * Characters in document names and descriptions that makeNameSafeForService replaces with "-".
	 */
	private static final String UNSAFE_CHARS_REGEX = "([|/;:'\"?<>*\\\\])";
	private static final String UNSAFE_CHARS_REPLACE = "-";
	
	/**
	 * Content types accepted together with a ".zip" file name, including the generic octet-stream
	 * type.
	 */
	private static final String[] MIME_TYPES = { "application/zip", "application/x-zip", "application/x-zip-compressed",
		"application/x-compress", "application/x-compressed",
		"multipart/x-zip", "application/octet-stream" };

	/**
	 * @param contentType_ - MIME type
	 * @return true if the MIME type is a supported zip type, false otherwise
	 */
	public static boolean isMimeTypeSupported(String contentType_) {
		// Exact, case-sensitive match against the list; a content type with parameters attached
		// does not match.
		return ArrayUtils.contains(MIME_TYPES, contentType_);
	}

	/**
	 * Returns false when the target folder does not exist, and false when the name or content type
	 * is not a zip, which is only logged. A ServiceException passes through unchanged, and any
	 * other failure is wrapped as InvalidDocumentException.
	 */
	@SuppressWarnings("unchecked")
	public static boolean uploadZippedDocuments(String username_, Long folderId_, FormFile file_, FolderService fs_, DocumentService ds_) throws InvalidDocumentException,
			InvalidUserException, PrivilegeException {
	
		boolean isDebugEnabled = LOGGER.isDebugEnabled();
		Map folders = new HashMap();
		// An entry whose parent path is empty, such as "/a.txt", resolves to the target folder
		// through this key.
		folders.put("", folderId_);
		boolean entriesFound = false;
		ZipInputStream zis = null;
		
		try {
			if(isDebugEnabled) {
				LOGGER.debug("Starting uploadZippedDocuments.");
			}
	
			if (file_.getFileName().endsWith(".zip") && isMimeTypeSupported(file_.getContentType())) {
				// Check to see if parent folder is valid.
				try {
					fs_.getFolder(folderId_);
				} catch (InvalidFolderException e) {
					LOGGER.error(e, e);
					return false;
				}
					
				// Entry comments, and the sizes of entries written with a trailing data descriptor,
				// are known only from the zip's central directory, which ZipInputStream never reads,
				// so its entries are read first from the upload as a ZipFile.
				Map entries = readEntries(file_);
				// Process contents of zip file.
				zis = new ZipInputStream(file_.getInputStream());
				for(ZipEntry ze = null; (ze = zis.getNextEntry()) != null;) {
					entriesFound = true;
		
					// Directory
					if (ze.isDirectory()) {
						if (isDebugEnabled) {
							LOGGER.debug("Directory: <" + ze.getName() + ">.");
						}
						// Creates the folder and any missing ancestors; a directory already in the
						// map is skipped.
						createDirectory(ze.getName(), folders, folderId_, fs_);
						continue;
					}
		
					// File
					if (isDebugEnabled) {
						LOGGER.debug("File: <" + ze.getName() + ">.");
					}
					// A failed entry removes its own document; those of earlier entries stay.
					createFile(username_, folderId_, (ZipEntry) entries.get(ze.getName()), folders, ds_, fs_, zis);	
				}
				if(zis != null) {
					zis.close();
				}
			} else {
				// Not a zip file.
				LOGGER.error("The uploaded file <" + file_.getFileName() + "> was not a .zip file.");
			}
		}catch (ServiceException se) {
			throw se;
		} 
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// The caller reports the failed upload; documents of earlier entries stay.
			throw new InvalidDocumentException(e.getMessage());
		} finally {
			Closeables.closeQuietly(zis);
		}
					
		// True once any entry was read.
		return entriesFound;
	}

	/**
	 * Copies the whole upload to a temporary file and indexes every central-directory entry by
	 * name. The temporary file is deleted even when opening it as a zip fails. A later entry with
	 * the same name replaces an earlier one in the map.
	 */
	private static Map readEntries(FormFile file_) throws IOException {
		Map entries = new HashMap();
		File tmp = File.createTempFile("bulkupload", ".zip");
		try (InputStream in = file_.getInputStream()) {
			Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (ZipFile zf = new ZipFile(tmp)) {
			for (Enumeration e = zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				entries.put(ze.getName(), ze);
			}
		} finally {
			tmp.delete();
		}
		return entries;
	}

	/**
	 * Creates the document record first, then streams the entry's bytes into the document's
	 * internal file. Name, size and comment come from the central-directory entry ze_, while the
	 * bytes come from zis_, which must be positioned at that same entry.
	 */
	private static Long createFile(String username_, Long folderId_, ZipEntry ze_, Map folders_, DocumentService ds_, FolderService fs_, ZipInputStream zis_)
			throws InvalidUserException, InvalidFolderException, InvalidDocumentException, PrivilegeException, StorageLimitException, IOException {

		boolean isDebugEnabled = LOGGER.isDebugEnabled();

		String path = ze_.getName();
		long size = ze_.getSize();
	
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (isDebugEnabled) {
			LOGGER.debug("File: <" + fileName + ">.");
		}

		String title = fileName;
		String ext = "";
		// Only a dot after the first character marks an extension. For example, "report.PDF" gives
		// title "report" and extension "pdf" once lower-cased, ".profile" keeps the whole name as
		// its title with no extension, and "a." keeps title "a." with an empty extension.
		if (fileName.lastIndexOf(".") > 0) {
			ext = fileName.substring(fileName.lastIndexOf(".") + 1);
			if (ext != null && !"".equals(ext)) {
				title = fileName.substring(0, fileName.lastIndexOf("."));
			}
		}
	
		// create the document
		Document d = new Document();
		d.setName(makeNameSafeForService(title));
		d.setExtension(ext != null ? ext.toLowerCase() : "");

		// set the comment (if null, set to name)
		String comment = ze_.getComment();
		if (comment != null && !("").equals(comment)) {
			d.setDescription(comment.trim());
		} else {
			d.setDescription(makeNameSafeForService(title));
		}
	
		d.setSize(size);

		// If the entry's parent directory never appeared as its own entry, it is created here
		// together with its ancestors. For example, "docs/2/a.txt" with no earlier entries looks
		// up "docs/2", misses, and creates "docs" and then "docs/2".
		Long foid = getFolderId(folders_, path);
		if (foid.longValue() != -1) {
			d.setFolderId(foid);
		} else {
			if (ze_.getName().lastIndexOf("/") == -1) {
				d.setFolderId(folderId_);
			} else {
				foid = createDirectory(ze_.getName().substring(0, ze_.getName().lastIndexOf("/")), folders_, folderId_, fs_);
				d.setFolderId(foid);
			}
		}

		d.setLastUserToModify(username_);
		d.setStatus(1);

		/*
		 * finally we create an document object and save the bits
		 */
		d = ds_.createDocument(d);
		Long doid = d.getId();
	
		if (isDebugEnabled) {
			LOGGER.debug("Document #" + doid + " created with name: <" + title + ">, extension: <" + ext + "> and size: " + size + " bytes.");
		}
	
		try {
			saveFile(zis_, d.getInternalFilename());
		} catch (IOException e) {
			// A document whose bits could not be saved is removed again.
			ds_.deleteDocument(doid);
			throw e;
		}

		return doid;
	}

	/**
	 * The new folder inherits security from its parent and copies its searchable flag, knowledge
	 * center and approval setting. A user, privilege or knowledge-center error is logged and
	 * yields -1.
	 */
	private static Long addFolder(String folderName_, Folder parentFolder_, FolderService fs_) {
		try {
			Folder f = new Folder();
			f.setParentFolderId(parentFolder_.getId());
			f.setSearchable(parentFolder_.isSearchable());
			f.setKnowledgeCenterId(parentFolder_.getKnowledgeCenterId());
			f.setName(folderName_);
			f.setInheritSecurityFromParent(true);
			f.setChangesRequireApproval(parentFolder_.isChangesRequireApproval());
			return fs_.createFolder(f);
		} catch (InvalidUserException e) {
			LOGGER.error(e, e);
		} catch (PrivilegeException e) {
			LOGGER.error(e, e);
		} catch (InvalidKnowledgeCenterException e) {
			LOGGER.error(e, e);
		}
		return new Long(-1);
	}

	/**
	 * Creates the folder for a zip directory path, creating missing ancestors first by recursion,
	 * and records it under the path without its trailing slash. Returns -1 both when the path is
	 * already mapped and when creation fails. For example, "a/b/" with "a" unmapped creates "a"
	 * under the top folder, then "b" inside it.
	 */
	private static Long createDirectory(String fullName_, Map folders_, Long topFolder_, FolderService fs_) {
		try {
			String dirName = formatDirectoryName(fullName_);
			if (folders_.get(dirName) != null) {
				return new Long(-1);
			}

			// top level
			Long dirId = topFolder_;
			String dirPath = dirName;
			if (dirName.lastIndexOf("/") != -1) {
				// up the tree
				dirPath = dirName.substring(0, dirName.lastIndexOf("/"));
				String folderName = dirName.substring(dirName.lastIndexOf("/") + 1);

				if (folders_.get(dirPath) != null) {
					dirId = addFolder(folderName, fs_.getFolder((Long) folders_.get(dirPath)), fs_);
				} else {
					createDirectory(dirPath, folders_, topFolder_, fs_);
					dirId = addFolder(folderName, fs_.getFolder((Long) folders_.get(dirPath)), fs_);
				}
			} else {
				// top level
				dirId = addFolder(dirName, fs_.getFolder(topFolder_), fs_);
			}

			// A failed id is not cached, so a later entry under the same path tries to create the
			// folder again.
			if (dirId.longValue() != -1) {
				LOGGER.debug("-->Add to hashmap: " + dirName + "," + dirId);
				folders_.put(dirName, dirId);
			}
			return dirId;
		} catch (InvalidFolderException e) {
			LOGGER.error(e, e);
		} catch (InvalidUserException e) {
			LOGGER.error(e, e);
		} catch (PrivilegeException e) {
			LOGGER.error(e, e);
		}
		return new Long(-1);
	}

	/**
	 * Copies the remainder of the current entry into a new file 2 KB at a time; the read returns
	 * -1 at the end of this entry, not at the end of the whole zip. Errors are logged and
	 * rethrown.
	 */
	private static void extractCurrentEntry(ZipInputStream zis_, String destinationPath_) throws IOException {
		int BUFFER = 2048;
		BufferedOutputStream bos = null;
		try {
			byte[] data = new byte[BUFFER];

			// write the files to the disk
			FileOutputStream fos = new FileOutputStream(destinationPath_);
			bos = new BufferedOutputStream(fos, BUFFER);
			int count;
			while ((count = zis_.read(data, 0, BUFFER)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			LOGGER.error(e, e);
			throw e;
		} catch (IOException e) {
			LOGGER.error(e, e);
			throw e;
		} finally {
			// Closed on a failed write as well.
			if (bos != null) {
				bos.close();
			}
		}
	}

	/**
	 * For example, "Q3: plan/draft?" becomes "Q3- plan-draft-"; whitespace at either end is
	 * trimmed after the replacement.
	 */
	public static String makeNameSafeForService(String fileName_) {
		return fileName_.replaceAll(UNSAFE_CHARS_REGEX, UNSAFE_CHARS_REPLACE).trim();
	}

	private static String formatDirectoryName(String directoryName_) {
		// strip a trailing slash
		String dirName = directoryName_;
		// Removes one trailing slash, so "a/b/" becomes "a/b" and "a/b" stays as it is.
		if (directoryName_.lastIndexOf("/") == directoryName_.length() - 1) {
			dirName = directoryName_.substring(0, directoryName_.length() - 1);
		}
		return dirName;
	}

	/**
	 * Looks up the parent directory of an entry path. A path with no slash is looked up whole,
	 * which normally misses, and createFile then falls back to the target folder. Returns -1 when
	 * the path is not in the map.
	 */
	private static Long getFolderId(Map folders_, String path_) {
		String tempPathName = path_;
		if (path_.lastIndexOf("/") != -1) {
			tempPathName = path_.substring(0, path_.lastIndexOf("/"));
		}

		Long folderId = (Long) folders_.get(tempPathName);
		if (folderId != null) {
			return folderId;
		} else {
			return new Long(-1);
		}
	}

	/**
	 * Refuses to overwrite: when the target already exists, false is returned without reading the
	 * entry's bytes.
	 */
	private static boolean saveFile(ZipInputStream zis_, String path_) throws IOException {
		boolean isDebugEnabled = LOGGER.isDebugEnabled();
		File file = new File(path_);
		if (isDebugEnabled) {
			LOGGER.debug("Trying to save file.");
		}

		// safeguard against this happening
		if (file.exists()) {
			LOGGER.error("Trying to overwrite an existing file: " + path_ + ", exiting");
			return false;
		}
		// Made absolute first so that getParent is not null for a bare file name.
		file = file.getAbsoluteFile();
		File parent = new File(file.getParent());
		// create missing parent directories
		if (!parent.exists()) {
			parent.mkdirs();
		}
		extractCurrentEntry(zis_, path_);
		if (isDebugEnabled) {
			LOGGER.debug("File saved to " + path_);
		}
		return true;
	}
}
