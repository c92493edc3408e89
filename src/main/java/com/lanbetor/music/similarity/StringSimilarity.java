/*
 * Contract for a string-similarity measure that returns a double score.
 */
package com.lanbetor.music.similarity;

public interface StringSimilarity {
    double similarity(String first, String second);
}
