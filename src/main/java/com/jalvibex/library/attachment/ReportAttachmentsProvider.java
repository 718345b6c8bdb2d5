/*
 * Asked on the main thread for each report's attachments.
 */
package com.jalvibex.library.attachment;

import java.util.ArrayList;

public interface ReportAttachmentsProvider {
    ArrayList<CustomAttachment> getAttachments(Report report);
}
