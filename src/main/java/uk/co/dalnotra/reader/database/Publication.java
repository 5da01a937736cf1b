/*
 * Holds one row of the publications table as a serializable object with public, mutable fields,
 * which PublicationStore reads and writes field by field. The constructor takes every column in
 * table order. Setting purchase status 10 also drops the price and purchase id. The purchase check
 * combines purchase status 10 with download status 0 or 5.
 */
package uk.co.dalnotra.reader.database;

import java.io.Serializable;

public final class Publication implements Serializable {
    public String code;
    public int downloadStatus;
    public String longDescription;
    public long id;
    public int purchaseStatus;
    public long downloadId;
    public int version;
    public int serverVersion;
    public int progressMetric;
    public int performanceMetric;
    public String price;
    public String purchaseId;
    public String description;
    public String subtitle;
    public String title;

    public Publication(long id, String code, String title, String subtitle, String description, int version, int serverVersion, long downloadId, int downloadStatus, int progressMetric, int performanceMetric, String purchaseId, String price, int purchaseStatus, String longDescription) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.version = version;
        this.serverVersion = serverVersion;
        this.downloadId = downloadId;
        this.downloadStatus = downloadStatus;
        this.progressMetric = progressMetric;
        this.performanceMetric = performanceMetric;
        this.purchaseId = purchaseId;
        this.price = price;
        this.purchaseStatus = purchaseStatus;
        this.longDescription = longDescription;
    }

    /**
     * Only status 10 clears price and purchaseId; any other value leaves them as they are, so an
     * earlier price survives a move between other statuses.
     */
    public final void setPurchaseStatus(int status) {
        new StringBuilder("purchase_status for ").append(this.code).append(": ").append(this.purchaseStatus).append(" -> ").append(status);
        this.purchaseStatus = status;
        if (status == 10) {
            this.price = null;
            this.purchaseId = null;
        }
    }

    /**
     * True only for purchase status 10 with download status 0 or 5; for example, status 10 with
     * download status 3, as in the seeded row, gives false.
     */
    public final boolean isReadyToPurchase() {
        return this.purchaseStatus == 10 && (this.downloadStatus == 0 || this.downloadStatus == 5);
    }

    @Override
    public final String toString() {
        return this.title;
    }
}
