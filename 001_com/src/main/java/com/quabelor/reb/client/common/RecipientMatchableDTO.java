/*
 * One page of recipient match results: total and matched recipient counts, a page-cycled flag, the
 * Page metadata and the matching rows.
 */
package com.quabelor.reb.client.common;

import java.util.List;

public interface RecipientMatchableDTO {

    int getTotalMatchedRecipient();

    int getMatchedRecipient();

    boolean isPageCycled();

    Page getPage();

    List<? extends RecipientMatchableRowDTO> getRows();
}
