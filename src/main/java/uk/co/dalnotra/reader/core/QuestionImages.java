/*
 * Pairs a question image with its answer image; the constructor sets both public fields as given.
 */
package uk.co.dalnotra.reader.core;

public final class QuestionImages {
    public String questionImage;
    public String answerImage;

    public QuestionImages(String questionImage, String answerImage) {
        this.questionImage = questionImage;
        this.answerImage = answerImage;
    }
}
