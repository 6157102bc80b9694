package com.mitebex.apex.model.resource;

import java.sql.Blob;

/**
 * Wave data or other wire processable data can be serialized
 */
public interface ResourceValue {
    /**
     * @return the wave data
     */
    public Blob getValue();
    /**
     * @param value the wave data to be set
     */
    public void setValue(Blob value);
    /**
     * Returns the value of the resource as a byte array
     * @return byte[] the wire transmittable version of the wave data
     */
    public byte[] getValueInBytes();
}
