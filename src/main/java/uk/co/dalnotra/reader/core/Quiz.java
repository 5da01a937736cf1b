/*
 * Holds a quiz id and two flags read from text: only exactly "true" sets a flag, so null or "TRUE"
 * gives false.
 */
package uk.co.dalnotra.reader.core;

public final class Quiz {
    public Boolean isAssessment;

    public Boolean isTracked;

    public String id;

    public Quiz(String id, String isAssessment, String isTracked) {
        this.id = id;
        this.isAssessment = Boolean.valueOf("true".equals(isAssessment));
        this.isTracked = Boolean.valueOf("true".equals(isTracked));
    }
}
