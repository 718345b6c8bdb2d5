/*
 * A report's kind and severity, given to the attachments provider and serialized into the report
 * body.
 */
package com.jalvibex.library.attachment;

import com.jalvibex.library.data.IssueSeverity;

public class Report {
    public enum Type {
        Bug, Error, Crash
    }

    private final Type type;
    private final IssueSeverity severity;

    public Report(Type type, IssueSeverity severity) {
        this.type = type;
        this.severity = severity;
    }

    public Type getType() {
        return type;
    }

    public IssueSeverity getSeverity() {
        return severity;
    }
}
