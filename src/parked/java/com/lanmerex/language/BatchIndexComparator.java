/*
 * Orders batch results by ascending batch index so parallel translation replies can be rejoined in
 * send order.
 */
package com.lanmerex.language;

import java.util.Comparator;

class BatchIndexComparator implements Comparator<MessageTranslator.BatchResult> {
    @Override
    public int compare(MessageTranslator.BatchResult result1, MessageTranslator.BatchResult result2) {
        return Integer.compare(result1.getBatchIndex(), result2.getBatchIndex());
    }
}
