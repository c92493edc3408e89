/*
 * Contract for a score of how alike two strings are.
 */
package com.lanbetor.music.similarity;

public interface SimilarityScorer {
    double similarity(String first, String second);
}
