/*
 * Makes an attachment from the bytes of a file or the UTF-8 bytes of a string, and keeps only the
 * Base64 text without line breaks. Name and file name can be set afterwards; when the report is
 * built, these fields are serialized into its attachments list.
 */
package com.jalvibex.library.attachment;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// A file or a piece of data sent with a report, as Base64.
public class CustomAttachment {
    private String name;
    private String fileName;
    private final String content;

    private CustomAttachment(byte[] data) {
        content = Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static CustomAttachment fromDataFilePath(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KiB at a time until read reports the end of the stream. An IOException goes
            // to the caller, and the file is closed either way.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new CustomAttachment(out.toByteArray());
        }
    }

    public static CustomAttachment fromDataString(String data) {
        return new CustomAttachment(data.getBytes(StandardCharsets.UTF_8));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
