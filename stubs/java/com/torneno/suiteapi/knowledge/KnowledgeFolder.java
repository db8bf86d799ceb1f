// Stand-in for the platform: a folder inside a knowledge center.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

public class KnowledgeFolder extends Folder {
}
