/*
 * Immutable value pairing a files list with an orgId, with value-based equals, hashCode and
 * toString. Its builder requires files and leaves orgId optional, and build hands both straight to
 * the constructor.
 */
package report;

import java.util.List;

public final class FilesPayload extends ReportModels.FilesPayload {
    public final List files;
    public final String orgId;

    @Override
    public final List getFiles() {
        return this.files;
    }

    @Override
    public final String getOrgId() {
        return this.orgId;
    }

    public FilesPayload(List files, String orgId) {
        this.files = files;
        this.orgId = orgId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Compares through the getters of any ReportModels.FilesPayload, so another implementation
        // with equal files and orgId counts as equal; orgId may be null on both sides.
        if (o instanceof ReportModels.FilesPayload) {
            ReportModels.FilesPayload that = (ReportModels.FilesPayload) o;
            return this.files.equals(that.getFiles()) && (this.orgId == null ? that.getOrgId() == null : this.orgId.equals(that.getOrgId()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field's hash in declaration order, with a null
        // orgId adding 0, matching the fields equals compares.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.files.hashCode();
        h$ *= 1000003;
        h$ ^= this.orgId == null ? 0 : this.orgId.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "FilesPayload{files=" + this.files + ", orgId=" + this.orgId + "}";
    }

    public static final class FilesPayloadBuilder extends ReportModels.FilesPayload.FilesPayloadBuilder {
        public List files;
        public String orgId;

        @Override
        public ReportModels.FilesPayload.FilesPayloadBuilder setFiles(List files) {
            // files is required, so null is rejected here at once instead of surfacing only in
            // build.
            if (files == null)
                throw new NullPointerException("Null files");
            this.files = files;
            return this;
        }

        @Override
        public ReportModels.FilesPayload.FilesPayloadBuilder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        @Override
        public ReportModels.FilesPayload build() {
            List files;
            // With files unset the message reads "Missing required properties: files"; orgId is
            // passed on even when still null.
            if ((files = this.files) == null)
                throw new IllegalStateException("Missing required properties:" + ((files == null) ? " files" : ""));
            return new FilesPayload(files, this.orgId);
        }
    }
}
