package com.mitebex.apex.services.reportstatus;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A copy of one event commodity field carried in an {@link IntegrationCallbackMessage}. Lombok
 * generates the accessors and the builder; the no-argument constructor lets Jackson read it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CommodityFieldDTO {

    private long id;

    private long commodityId;

    private Date lastUpdate;

    private String name;

    private String stringRepresentationOfValue;

    private List<String> values;

    private int maxValueLength;

    private int totalValuesLength;

}
