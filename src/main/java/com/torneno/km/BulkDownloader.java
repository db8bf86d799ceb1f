/*
 * Runs as a background task that gathers the documents picked through checkbox selections of
 * knowledge centers, folders and single documents, filters them, and writes them into one
 * temporary zip file on the server. The constructor fixes the server file path and the client file
 * name, and marks the shared DownloadProperties as working. run then calls handleDownload, which
 * collects documents recursively with full path names, fetches their current versions, keeps the
 * approved and unexpired ones, and zips them through doZipDocs and zipFunc. Cancellation is polled
 * from DownloadProperties between entries and before each copy. run records success, or a
 * localized error message in the session, and deletes the zip after an error or a cancellation
 * when the properties allow it.
 */
package com.torneno.km;

import com.torneno.ac.Constants;
import com.torneno.ac.beans.BulkDlBean;
import com.torneno.ac.util.AdminUtil;
import com.torneno.content.forms.CheckBoxBean;
import com.torneno.i18n.LocaleUtils;
import com.torneno.km.beans.DownloadProperties;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.collaboration.Folder;
import com.torneno.suiteapi.collaboration.FolderService;
import com.torneno.suiteapi.collaboration.KnowledgeCenter;
import com.torneno.suiteapi.collaboration.KnowledgeCenterService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.util.BundleUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Class to compress and download multiple documents simultaneously to a client
 * file.
 */
public class BulkDownloader implements Runnable {

	private static final String TEXT_BUNDLE = "text.java.com.torneno.km.BulkDownloader";
	private static final String EMPTY_FOLDER_MSG_KEY = "message.empty_folder";
	private static final String GENERIC_MSG_KEY = "message.generic";

	private static final String DOWNLOAD_FILE_NAME_KEY = "message.download_file_name";

	/**
	 * Session attribute name under which setFailureSessionAttributes stores the localized error
	 * text.
	 */
	public static final String KEY_KM_DOWNLOAD_ERROR_MSG = "KM_DOWNLOAD_ERROR_MSG";

	private static final String ZIP_EXTENSION = ".zip";
	private static final String ZIP_ENTRY_NAME_SEPARATOR = "/";

	private static final String LOGGERNAME = BulkDownloader.class.getName();
	private static final Logger LOG = Logger.getLogger(LOGGERNAME);
	/**
	 * Sentinel file-system ids that isValidFileSystemId rejects; a document carrying any of these
	 * three is left out of the zip.
	 */
	private static final Long NOT_PERMITTED = new Long(-1);
	private static final Long PENDING_REVISION = new Long(-2);
	private static final Long EXPIRED = new Long(-3);

	/**
	 * Cap on the client file name before ".zip" is added; a longer name is cut at this character
	 * count, not at a word boundary.
	 */
	private static final int MAX_FILENAME_LENGTH = 30;

	/**
	 * Temporary zips go into the process's working directory, named by user and download id.
	 */
	private static final String TEMP_DIRECTORY = System.getProperty("user.dir") + File.separator;

	private String _tempZipFilename;
	private CheckBoxBean _checkBoxBean;
	private BulkDlBean _bulkDlBean;
	private HttpSession _session;
	private DocumentService _ds;
	private FolderService _fs;
	private KnowledgeCenterService _kcs;

	/**
	 * Entry names already used in the zip being built; convertFileName checks it to keep every
	 * entry name unique.
	 */
	private ArrayList _docs = new ArrayList();

	private String _userName;
	private ResourceBundle _textBundle = null;

	private DownloadProperties downloadProperties;

	public BulkDownloader(CheckBoxBean checkBoxBean_, BulkDlBean bulkDlBean_, HttpServlet servlet_, HttpSession session_,
			String userName, DownloadProperties downloadProps) {
		_checkBoxBean = checkBoxBean_;
		_bulkDlBean = bulkDlBean_;
		_session = session_;
		_userName = userName;
		this.downloadProperties = downloadProps;

		// For example, user "jo" with download id "42" writes to the working directory as
		// "jo42.zip".
		_tempZipFilename = TEMP_DIRECTORY + _userName + downloadProps.getDownloadId() + ZIP_EXTENSION;
		_bulkDlBean.setFilePathOnServer(_tempZipFilename);

		Locale currentLocale = LocaleUtils.getCurrentLocale(_session);
		_textBundle = BundleUtils.getBundle(TEXT_BUNDLE, currentLocale);

		ServiceContext sc = WebServiceContextFactory.getServiceContext(_session);
		this._ds = ServiceLocator.getDocumentService(sc);
		this._fs = ServiceLocator.getFolderService(sc);
		this._kcs = ServiceLocator.getKnowledgeCenterService(sc);

		// The name is the collaboration abbreviation, a space and the localized text. A
		// 40-character result keeps its first 30 characters, then ".zip" makes it 34.
		String downloadFileName = BundleUtils.getText(_textBundle, DOWNLOAD_FILE_NAME_KEY);
		downloadFileName = Constants.COLLAB_ABBRV + " " + downloadFileName;

		if (downloadFileName.length() > MAX_FILENAME_LENGTH) {
			downloadFileName = downloadFileName.substring(0, MAX_FILENAME_LENGTH);
		}

		downloadFileName += ZIP_EXTENSION;
	
		_bulkDlBean.setFullFileName(downloadFileName);
		downloadProperties.setFileName(downloadFileName);
		downloadProperties.setFilePath(_bulkDlBean.getFilePathOnServer());
		downloadProperties.setDeleteFile(true);
		downloadProperties.setBulkDownloadWorking(true);

	}

	/**
	 * A false result from handleDownload means no document passed the filters, and any exception
	 * becomes the generic message. The finally block clears the working flag in every case and
	 * closes the streams even if they are already closed. It then reads the error and cancel flags
	 * set during the run to decide whether to delete the file.
	 */
	public void run() {
		try {
			if (handleDownload()) {
				setSuccessSessionAttributes();
			} else {
				// No documents downloaded because folder was empty
				setFailureSessionAttributes(EMPTY_FOLDER_MSG_KEY);
			}
		} catch (Exception e) {
			LOG.error(e, e);
			setFailureSessionAttributes(GENERIC_MSG_KEY);
		} finally {
			this.downloadProperties.setBulkDownloadWorking(false);
			closeStreams();
			// delete the temporary zip file on error or cancellation
			if (downloadProperties.isBulkDownloadError() || downloadProperties.isBulkDownloadCancelled()) {
				if (downloadProperties.getFilePath() != null && downloadProperties.isDeleteFile()) {
					del(_tempZipFilename);
				}
			}
			// Pull it out of the session if it's there
			if (downloadProperties.isBulkDownloadError()) {
				// Only on error is the session attribute keyed by the download id removed; after a
				// cancellation it stays.
				_session.removeAttribute(downloadProperties.getDownloadId());
			}
		}
	}

	/**
	 * Builds one array from three sources, in this order: every document under each selected
	 * knowledge center, every document under each selected folder and its sub-folders, then each
	 * directly selected document. Every name is rewritten to a knowledge-center/folder path.
	 * Duplicates are not removed here. Returns false when no document survives the filters;
	 * otherwise it zips them and returns true.
	 */
	public boolean handleDownload() throws Exception {
		Long[] kcIds = _checkBoxBean.getKc();
		Long[] folderIds = _checkBoxBean.getFolder();
		Long[] documentIds = _checkBoxBean.getDocument();

		Document[] docs = new Document[0];

		Document doc = null;

		// Use a recursive method getDocumentsInKc to include the folders of
		// each knowledge center in the compression

		if ((kcIds != null) && (kcIds.length > 0)) {
			for (int i = 0; i < kcIds.length; i++) {
				docs = (Document[]) AdminUtil.addObjectArrays(docs, getDocumentsInKc(_kcs.getKnowledgeCenter(kcIds[i]), new Document[0]));
			}
		}

		// Use a recursive method getDocumentsInFolder to include any sub-folders
		// in the compression
		if ((folderIds != null) && (folderIds.length > 0)) {
			for (int i = 0; i < folderIds.length; i++) {
				docs = (Document[]) AdminUtil.addObjectArrays(docs, getDocumentsInFolder(_fs.getFolder(folderIds[i]), new Document[0]));
			}
		}

		if ((documentIds != null) && (documentIds.length > 0))
		/*
		 * Just add the documents referenced to the docs array
		 */
		{
			for (int i = 0; i < documentIds.length; i++) {
				doc = _ds.getDocument(documentIds[i]);
				docs = (Document[]) AdminUtil.addObjectArrays(docs, new Document[] { getDocumentNamedWithFullPath(doc) });
			}
		}

		ArrayList docArray = new ArrayList();

		Timestamp today = new Timestamp(System.currentTimeMillis());
		/*
		 * checks each document for read permissions, approval and pending
		 * revisions and makes sure that the document hasn't expired
		 */
		Long[] docIds = new Long[docs.length];
		Long fileSystemId;
		// The path-style names built above are kept by id and put back on the documents that
		// downloadDocuments returns. A document selected twice has one id, so it keeps one name.
		Map<Long, String> idToFullNameMap = new HashMap<Long, String>();
		for (int i = 0; i < docs.length; i++) {
			docIds[i] = docs[i].getId();
			idToFullNameMap.put(docIds[i], docs[i].getName());
		}		
		// Fetches every collected id at its current version in a single call.
		Document[] downloadedDocs = _ds.downloadDocuments(docIds,Document.CURRENT_VERSION,0);
		for (int i = 0; i < downloadedDocs.length; i++) {
			doc = downloadedDocs[i];
			doc.setName(idToFullNameMap.get(doc.getId()));

			fileSystemId = doc.getFileSystemId();
			// A document is kept only if its file-system id is none of the sentinels, it is
			// approved, and its expiration date is still after now.
			if (isValidFileSystemId(fileSystemId)) {
				if ((doc.isApproved()) && (today.before(doc.getExpirationDate()))) {

					docArray.add(doc);
				}
			}
		}

		if (docArray.size() == 0) {
			return false;
		} else {
			doZipDocs((Document[]) docArray.toArray(new Document[0]));
			// Closing writes the zip's central directory; it ends before run reports success, and a
			// failure here is reported as one.
			_bulkDlBean.getZos().close();
			checkForCancelled();
			return true;
		}

	}

	/**
	 * Adds one entry named zipName_ holding the bytes of the server file filePath_, copied in 1 KB
	 * chunks. The streams are held on the shared bean rather than in locals. A cancellation seen
	 * during the copy stops writing, and the streams are closed in either case.
	 */
	public void zipFunc(String filePath_, String zipName_) throws Exception
	{

		_bulkDlBean.setFis(new FileInputStream(filePath_));
		_bulkDlBean.setBis(new BufferedInputStream(_bulkDlBean.getFis()));
		_bulkDlBean.setZipEntry(new ZipEntry(zipName_));

		_bulkDlBean.getZos().putNextEntry(_bulkDlBean.getZipEntry());

		byte[] data = new byte[1024];
		int byteCount;

		// A cancel requested before this point is picked up before the first chunk is written.
		checkForCancelled();

		while ((byteCount = _bulkDlBean.getBis().read(data, 0, 1024)) > -1) {
			if (!_bulkDlBean.isCancelled()) {
				_bulkDlBean.getZos().write(data, 0, byteCount);
			} else {
				break;
			}
		}
		_bulkDlBean.getBis().close();
		_bulkDlBean.getFis().close();
	}

	/**
	 * Opens the temporary zip, replacing any earlier file with that name. It adds one entry per
	 * document, named with the document name plus "." and the extension when there is one, and
	 * made unique by convertFileName. The cancel flag is read again after each entry; on
	 * cancellation the loop ends and the file is deleted. The zip stream is left open for
	 * handleDownload to close, and the method always returns true.
	 */
	public boolean doZipDocs(Document[] docs_) throws Exception {

		Document doc = null;
		String ext = null;
		String filename = null;

		_bulkDlBean.setFos(new FileOutputStream(_tempZipFilename));
		_bulkDlBean.setZos(new ZipOutputStream(_bulkDlBean.getFos()));

		if (docs_ != null) {
			for (int i = 0; i < docs_.length; i++) {
				doc = docs_[i];
				ext = doc.getExtension();
				if (ext != null && ext.length() > 0) {
					filename = doc.getName() + "." + ext;
				} else {
					filename = doc.getName();
				}
				zipFunc(doc.getInternalFilename(), convertFileName(filename));
				checkForCancelled();
				if (_bulkDlBean.isCancelled()) {
					break;
				}
			}

			if (_bulkDlBean.isCancelled()) {
				del(_tempZipFilename);
			}
		}
		return true;
	}

	/**
	 * Returns a name unchanged the first time it is seen. A repeat gets a bracketed counter in
	 * front of its last path segment, trying 1, 2 and so on until a free name is found. For
	 * example, "KC/F/a.txt" three times gives "KC/F/a.txt", then "KC/F/[1]a.txt", then
	 * "KC/F/[2]a.txt". An empty name is returned without being recorded.
	 */
	private String convertFileName(String name_) {
		String origName = null;
		String temp = new String(name_);
		String path = "";
		int i = 0;
		int index = 0;

		if (name_ != null && name_.length() > 0) {
			index = name_.lastIndexOf(ZIP_ENTRY_NAME_SEPARATOR);
			if (index != -1) {
				origName = name_.substring(index + 1);
				path = name_.substring(0, index + 1);
			} else {
				origName = name_;
			}

			if (!_docs.contains(temp)) {
				_docs.add(temp);
			} else {
				while (_docs.contains(temp)) {
					i++;
					temp = path + "[" + i + "]" + origName;
				}
				_docs.add(temp);
			}
		}

		return temp;
	}

	/**
	 * Each step is tried on its own and any exception is ignored, including a null stream when
	 * zipping never started, so run's finally block always goes on to its file cleanup.
	 */
	private void closeStreams() {
		try {
			_bulkDlBean.getZos().flush();
		} catch (Exception e) {
		}
		;
		try {
			_bulkDlBean.getZos().close();
		} catch (Exception e) {
		}
		;
		try {
			_bulkDlBean.getFos().close();
		} catch (Exception e) {
		}
		;
	}

	/**
	 * Copies a cancel request from DownloadProperties onto the bean; this method only ever sets
	 * the flag and never clears it.
	 */
	private void checkForCancelled() {
		if (downloadProperties.isBulkDownloadCancelled()) {
			_bulkDlBean.setCancelled(true);
		}
	}

	/**
	 * Appends the documents of every root folder of the knowledge center to documents_ and returns
	 * the larger array. The same four bean values are passed to every listing call.
	 */
	private Document[] getDocumentsInKc(KnowledgeCenter kc_, Document[] documents_) throws Exception {

		Folder[] childfolders = _kcs.getRootFolders(kc_.getId(), _bulkDlBean.getS(), _bulkDlBean.getSc(), _bulkDlBean.getSi(), _bulkDlBean.getSl());

		if ((childfolders != null) && (childfolders.length > 0)) {
			for (int i = 0; i < childfolders.length; i++) {

				documents_ = getDocumentsInFolder(childfolders[i], documents_);
			}
		}

		return documents_;
	}

	/**
	 * Depth first: sub-folders are walked before this folder's own documents are appended, so
	 * documents in deeper folders come earlier in the array. Each document gets its full path name
	 * as it is added.
	 */
	private Document[] getDocumentsInFolder(Folder folder_, Document[] documents_) throws Exception {

		Folder[] childfolders = null;
		Document[] childdocs = null;
		Document doc = null;

		childfolders = _fs.getChildFolders(folder_.getId(), _bulkDlBean.getS(), _bulkDlBean.getSc(), _bulkDlBean.getSi(), _bulkDlBean.getSl());
		if (childfolders != null && childfolders.length > 0) {
			for (int i = 0; i < childfolders.length; i++) {
				documents_ = getDocumentsInFolder(childfolders[i], documents_);
			}
		}

		childdocs = _fs.getChildDocuments(folder_.getId(), _bulkDlBean.getS(), _bulkDlBean.getSc(), _bulkDlBean.getSi(), _bulkDlBean.getSl());

		if ((childdocs != null) && (childdocs.length > 0)) {
			for (int i = 0; i < childdocs.length; i++) {
				doc = getDocumentNamedWithFullPath(childdocs[i]);
				documents_ = (Document[]) AdminUtil.addObjectArrays(documents_, new Document[] { doc });
			}
			return documents_;
		} else {
			return documents_;
		}
	}

	/**
	 * Walks parent folders up to the root, adding each folder name to the front of the path. It
	 * then adds the knowledge center name taken from the topmost folder. For example, document "r"
	 * in folder "B" under root "A" of center "KC" becomes "KC/A/B/r". Each level costs one folder
	 * lookup, and the same object is changed and returned.
	 */
	private Document getDocumentNamedWithFullPath(Document doc_) throws Exception {
		Folder folder = _fs.getFolder(doc_.getFolderId());
		String folderPath = folder.getName();
		while (folder.getParentFolderId() != null) {
			folder = _fs.getFolder(folder.getParentFolderId());
			folderPath = folder.getName() + ZIP_ENTRY_NAME_SEPARATOR + folderPath;
		}
		doc_.setName(folder.getKnowledgeCenterName() + ZIP_ENTRY_NAME_SEPARATOR + folderPath + ZIP_ENTRY_NAME_SEPARATOR + doc_.getName());
		return doc_;
	}

	private boolean isValidFileSystemId(Long fileSystemId_) {
		return !fileSystemId_.equals(NOT_PERMITTED) && !fileSystemId_.equals(EXPIRED) && !fileSystemId_.equals(PENDING_REVISION);
	}

	/**
	 * Returns false when nothing was deleted, including when the file does not exist; callers here
	 * ignore the result.
	 */
	public boolean del(String name_) {

		// Deletes the given file, e.g. the temporary zip file.
		File file = new File(name_);

		return file.delete();
	}

	private void setSuccessSessionAttributes() {
		downloadProperties.setBulkDownloadWorking(false);
		downloadProperties.setBulkDownloadError(false);
	}

	/**
	 * The message is looked up in the locale chosen at construction.
	 */
	private void setFailureSessionAttributes(String errorMsgKey_) {
		downloadProperties.setBulkDownloadWorking(false);
		downloadProperties.setBulkDownloadError(true);
		String errorMsg = BundleUtils.getText(_textBundle, errorMsgKey_);
		_session.setAttribute(KEY_KM_DOWNLOAD_ERROR_MSG, errorMsg);
	}

}
