/*
 * Base for synchronization services that adds default behaviour on top of the simple service: an
 * empty ID listing, an external key made by hashing an object's numeric id, and a message saying
 * whether an object can be deleted.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractDataSyncProxy;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.codec.digest.DigestUtils;

public abstract class AbstractDataSynchronizationService extends AbstractSimpleDataSynchronizationService implements DataSynchronizationService {

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(final long orgId) {
        return new ArrayList<Long>();
    }

    @Override
    public String generateExternalKey(final Object modelObject) {
        long id;
        // Proxies report their own id; any other object is cast to AlarmPointModelObject.
        if (modelObject instanceof AbstractDataSyncProxy) {
            id = ((AbstractDataSyncProxy)modelObject).getId();
        } else {
            id = ((AlarmPointModelObject)modelObject).getId();
        }

        // The id is split big-endian, so id 1 becomes bytes 00 00 00 00 00 00 00 01. The key is
        // the 32-character lowercase hex MD5 of those eight bytes, so equal ids always give equal
        // keys.
        return DigestUtils.md5Hex(this.longToByteArray(id));
    }

    private byte[] longToByteArray(final long value) {
        return new byte[] { (byte)(value >> 56 & 0xff), (byte)(value >> 48 & 0xff),
            (byte)(value >> 40 & 0xff), (byte)(value >> 32 & 0xff), (byte)(value >> 24 & 0xff),
            (byte)(value >> 16 & 0xff), (byte)(value >> 8 & 0xff), (byte)(value & 0xff) };
    }

    @Override
    public String getDeletableMessage(final Object modelObject) {
        return modelObject != null ? "" : "Cannot delete object because it is null.";
    }
}
