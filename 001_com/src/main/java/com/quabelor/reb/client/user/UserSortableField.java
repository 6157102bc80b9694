/*
 * Names the fields by which user lists can be sorted.
 */
package com.quabelor.reb.client.user;

import com.quabelor.reb.helper.sorting.SortableField;

public enum UserSortableField implements SortableField {

    PERSON_NAME,
    USER_ID,
    SITE,
    TIME_ZONE;
}
