/*
 * Folder names used for EPIC files; for example, the upload path for organization 42 is
 * "42/epic-upload" on Unix.
 */
package com.quabelor.epic;

import java.io.File;

public class EpicFolder
{
	public final static String EPIC_UPLOAD_FOLDER = "epic-upload";
	public final static String EPIC_CONFIG_FOLDER = "epic-config";
    public final static String EPIC_TEMPLATE_FOLDER = "assets/resources/transform";

	public static String getEpicUploadFolderPath(long organizationId)
	{
		return organizationId + File.separator + EPIC_UPLOAD_FOLDER;
	}
}
