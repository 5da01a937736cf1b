/*
 * Holds one quiz result as public fields: the publication, quiz id, score out of maxScore,
 * creation time and whether it was uploaded.
 */
package uk.co.dalnotra.reader.database;

public final class PerformanceRecord {
    public long id;
    public String publicationCode;
    public String quizId;
    public int score;
    public int maxScore;
    public int createdTime;
    public boolean uploaded;

    /**
     * Only an uploaded flag of 1 becomes true. createdTime is in Unix seconds.
     */
    public PerformanceRecord(long id, String publicationCode, String quizId, int score, int maxScore, int createdTime, int uploaded) {
        this.id = id;
        this.publicationCode = publicationCode;
        this.quizId = quizId;
        this.score = score;
        this.maxScore = maxScore;
        this.createdTime = createdTime;
        // So 0, 2 or -1 all give false.
        this.uploaded = uploaded == 1;
    }
}
