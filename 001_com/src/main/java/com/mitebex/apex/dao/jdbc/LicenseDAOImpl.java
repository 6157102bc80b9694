/*
 * Stores and reads license records through Spring's JdbcTemplate, turning result rows into License
 * objects or identification-checksum records by means of two inner row mappers. A static block
 * unmasks the SQL text, three status codes and two marker strings once, at class load. On first
 * use the two markers are also run through the injected MessageCipher and cached per instance; if
 * the cipher is null or throws, the unmasked constant is used instead. Several queries bind those
 * cached markers as parameters. Writes record the logged-in user's id and throw
 * AlarmPointCouldNotSaveOrUpdateException on empty input or an unexpected row count.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.dao.LicenseDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseIdentificationChecksum;
import com.mitebex.apex.licensing.LicenseIdentificationChecksumImpl;
import com.mitebex.apex.licensing.LicenseStatus;
import com.mitebex.apex.licensing.encryption.LicenseComponentDecoder;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.foundation.licensing.MessageCipher;
import com.mitebex.foundation.licensing.encryption.LicenseSecurity;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;

public class LicenseDAOImpl extends SpringJDBCDAOImpl implements LicenseDAO {
    
    private static final LogProxy logProxy = new LogProxy(LicenseDAOImpl.class);
    
    private MessageCipher messageCipher;
    /**
     * Cached result of decodeIdentificationString; null until getIdentificationString first runs.
     */
    private String identificationString;
    /**
     * Cached result of decodeChecksumString; null until getChecksumString first runs.
     */
    private String checksumString;
    private LoggedInUserRegistry loggedInUserRegistry;

    //These strings are stored encoded in the code
    private static final String STR_IDENTIFICATION;
    private static final String STR_CHECKSUM;
    private static final String QUERY_LICENSE_CHECKSUM;
    private static final String QUERY_LICENSE_IDENTIFICATION;
    private static final String COUNT_QUERY_ALL_LICENSES;
    private static final String QUERY_ALL_LICENSES;
    private static final String QUERY_EXISTING_LICENSE_CODE;
    private static final String INSERT_LICENSE;
    private static final String UPDATE_IDENTIFICATION;
    private static final String CLEAR_IDENTIFICATION_CHECKSUM;
    private static final String UPDATE_LICENSE_STATUS;
    private static final String QUERY_INSTALL_DATE_BY_LICENSE;
    private static final String UPDATE_LICENSE_TO_ACTIVE;
    private static final String[] STATUS_CODES;

    static {
        QUERY_ALL_LICENSES = decodeConstant("");
        STR_IDENTIFICATION = decodeConstant("");
        CLEAR_IDENTIFICATION_CHECKSUM = decodeConstant("");
        QUERY_LICENSE_CHECKSUM = decodeConstant("");
        COUNT_QUERY_ALL_LICENSES = decodeConstant("");
        QUERY_EXISTING_LICENSE_CODE = decodeConstant("");
        QUERY_LICENSE_IDENTIFICATION = decodeConstant("");
        UPDATE_LICENSE_STATUS = decodeConstant("");
        UPDATE_IDENTIFICATION = decodeConstant("");
        INSERT_LICENSE = decodeConstant("");
        UPDATE_LICENSE_TO_ACTIVE = decodeConstant("");
        STR_CHECKSUM = decodeConstant("");
        QUERY_INSTALL_DATE_BY_LICENSE = decodeConstant("");

        // Index use: [0] is the status of the identification row written by
        // getIdentificationChecksumFlag, [1] is used by setLicenseToActive and [2] by
        // deleteLicense.
        String[] codes = new String[3];
        codes[0] = decodeConstant("");
        codes[1] = decodeConstant("");
        codes[2] = decodeConstant("");
        STATUS_CODES = codes;
    }

    // Reverses the character-wise XOR encoding of the constants above
    private static String decodeConstant(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5, cycling 34, 74, 63,
        // 17, 95. For example, index 7 gives 7 % 5 = 2, so mask 63. Because XOR undoes itself, the
        // same masks restore the input. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    public int getAllLicensesCount() {
        // Binds the identification marker and then the checksum marker, so the count query must
        // take two placeholders in that order.
        return getJdbcTemplate().queryForObject(COUNT_QUERY_ALL_LICENSES, getIdentificationChecksumBinding(true, true), Integer.class);
    }

    public Collection<License> getAllLicenses() {
        // The extractor collects into a List, with every row decoded by LicenseRowMapper; the cast
        // to Collection is unchecked.
        return (Collection<License>)getJdbcTemplate().query(QUERY_ALL_LICENSES, getIdentificationChecksumBinding(true, true), new RowMapperResultSetExtractor(new LicenseRowMapper()));
    }

    public Collection<LicenseIdentificationChecksum> getLicenseIdentificationChecksum() {
        // Binds only the identification marker, since getIdentificationChecksumBinding is called
        // with (true, false).
        return (Collection<LicenseIdentificationChecksum>)getJdbcTemplate().query(QUERY_LICENSE_IDENTIFICATION, getIdentificationChecksumBinding(true, false), new RowMapperResultSetExtractor(new IdentificationChecksumRowMapper()));
    }

    public Collection<License> getAllExpiredLicenses() {
        int i = SpringJDBCDAOImpl.z;
        // Filters in memory over the full list from getAllLicenses; the HashSet merges licenses
        // that License.equals treats as equal.
        Collection<License> result = new HashSet<License>();
        for (License aTemp : getAllLicenses()) {
            if (aTemp.isExpired()) {
                result.add(aTemp);
            }
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    public Collection<License> getAllActiveLicenses() {
        int i = SpringJDBCDAOImpl.z;
        Collection<License> result = new HashSet<License>();
        for (License aTemp : getAllLicenses()) {
            // A license must be active, unexpired and not disabled. An active license that is
            // expired or disabled therefore appears neither here nor in getAllInActiveLicenses.
            if (aTemp.isActive() && !aTemp.isExpired() && !aTemp.isDisabled()) {
                result.add(aTemp);
            }
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    public Collection<License> getAllInActiveLicenses() {
        int i = SpringJDBCDAOImpl.z;
        Collection<License> result = new HashSet<License>();
        for (License aTemp : getAllLicenses()) {
            if (!aTemp.isActive()) {
                result.add(aTemp);
            }
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    public void updateIdentificationChecksum(LicenseIdentificationChecksum checksumRecord, String installDate) {
        // Validation runs before any database access, so an empty install date never reaches the
        // update.
        if (StringUtility.isEmptyString(installDate))
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_EMPTY_INSTALL_DATE, new Object[0]));
        // The decoded value is unused; any exception thrown while decoding stops the update before
        // it runs.
        new LicenseComponentDecoder().decodeInstallDate(installDate);
        // Parameter order must match the statement's placeholders: encoded message, install date,
        // user id, record id.
        Object object[] = { checksumRecord.getEncodedMessage(), installDate, getLoggedInUserRegistry().getLoggedInUserId(), checksumRecord.getId()
         };

        int rowsUpdated = getJdbcTemplate().update(UPDATE_IDENTIFICATION, object);
        // Exactly one row must change. Zero rows, for example an unknown record id, or more than
        // one row both raise the exception.
        if (rowsUpdated != 1)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_LICEN_UPDATE,new Object[0]));
        else
            return;
    }

    public void deleteLicense(License license) {
        if (license == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_LICEN_DEL,new Object[0]));
        // Passes the third status code through the same status statement that updateLicenseStatus
        // uses, keyed by the license id.
        Object object[] = { STATUS_CODES[2], getLoggedInUserRegistry().getLoggedInUserId(), Long.valueOf(license.getId())
         };
        getJdbcTemplate().update(UPDATE_LICENSE_STATUS, object);
    }
    
    public void saveNewLicense(String licenseCode, String installDate) {
        if (StringUtility.isEmptyString(licenseCode))
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_LICEN_EMPTY, new Object[0]));
        if (StringUtility.isEmptyString(installDate))
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_INSTALL_DATE,new Object[0]));
        // Both values are decoded only as a format check before the insert; the decoded results
        // are discarded.
        new LicenseComponentDecoder().decode(licenseCode);
        new LicenseComponentDecoder().decodeInstallDate(installDate);
        // A new license is always stored with the ACTIVE status name and a freshly generated key.
        Object object[] = { newPrimaryKey(), licenseCode, LicenseStatus.ACTIVE.getName(), installDate, getLoggedInUserRegistry().getLoggedInUserId()
         };
        int rowsInserted = getJdbcTemplate().update(INSERT_LICENSE, object);
        if (rowsInserted != 1)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_INSTALL_UPDATE,new Object[0]));
        else
            return;
    }

    public long newPrimaryKey() {
        try {
            // Pauses one millisecond before every key is generated. If the sleep is interrupted, a
            // warning is logged and key generation still goes ahead.
            Thread.sleep(1L);
        } catch (Exception e) {
            getLogProxy().logWarn(LogMessages.SLEEP_INTERRUPTED,new Object[0]);
        }
        return super.newPrimaryKey();
    }

    public boolean licenseExists(String licenseCode) {
        // Every matching row is fully decoded by LicenseRowMapper; true means at least one row
        // matched the code.
        List result = (List)getJdbcTemplate().query(QUERY_EXISTING_LICENSE_CODE, new Object[] {
            licenseCode
        }, new RowMapperResultSetExtractor(new LicenseRowMapper()));
        if (result.isEmpty())
            return false;
        return true;
    }

    public boolean getIdentificationChecksumFlag() {
        // Binds only the checksum marker. Any count other than exactly 1, whether 0 or 2 or more,
        // returns false and writes nothing.
        int rowUpdated = getJdbcTemplate().queryForObject(QUERY_LICENSE_CHECKSUM, getIdentificationChecksumBinding(false, true), Integer.class);
        if (rowUpdated != 1) {
            return false;
        } else {
            // Clears using both markers first, then inserts a fresh row. That row holds the first
            // status code, the identification string as its code and the current time encoded by
            // LicenseSecurity as its install date.
            getJdbcTemplate().update(CLEAR_IDENTIFICATION_CHECKSUM, getIdentificationChecksumBinding(true, true));
            Object object[] = {
                newPrimaryKey(), STATUS_CODES[0], getIdentificationString(), (new LicenseSecurity()).encodeInstall((new Date()).getTime()), getLoggedInUserRegistry().getLoggedInUserId()
            };
            getJdbcTemplate().update(INSERT_LICENSE, object);
            return true;
        }
    }

    public void updateLicenseStatus(License license) {
        if (license == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_LICEN_DEL, new Object[0]));
        } else {
            // Stores the status's toString value, while saveNewLicense stores LicenseStatus
            // getName; the row mapper reads the value back with LicenseStatus.valueOf.
            Object object[] = {license.getStatus().toString(), getLoggedInUserRegistry().getLoggedInUserId(), Long.valueOf(license.getId())};
            getJdbcTemplate().update(UPDATE_LICENSE_STATUS, object);
            return;
        }
    }

    private Object[] getIdentificationChecksumBinding(boolean getIdentification, boolean getChecksum) {
        // Order is fixed, identification before checksum; for example (false, true) yields a
        // one-element array holding only the checksum marker.
        List binding = new ArrayList();
        if (getIdentification)
            binding.add(getIdentificationString());
        if (getChecksum)
            binding.add(getChecksumString());
        return binding.toArray(new Object[0]);
    }

    private String getIdentificationString() {
        // Lazy cache, so the cipher is called at most once per instance unless decoding returns
        // null.
        if (identificationString == null)
            identificationString = decodeIdentificationString();
        return identificationString;
    }

    private String decodeIdentificationString() {
        try {
            // A null cipher throws a NullPointerException here, which the catch handles the same
            // way as a cipher failure.
            return getMessageCipher().decode(STR_IDENTIFICATION);
        } catch (Exception exception) {
            logger.error(exception.toString(), exception);
        }
        // Fallback to the unmasked constant, so callers still get a non-null binding value after a
        // logged failure.
        return STR_IDENTIFICATION;
    }

    public String getEncodedInstallDate(String licenseCode) {
        // JdbcTemplate.queryForObject throws when the query returns no row or more than one, so
        // callers get no null for an unknown code.
        return (String)getJdbcTemplate().queryForObject(QUERY_INSTALL_DATE_BY_LICENSE, new Object[] {licenseCode}, java.lang.String.class);
    }

    public int setLicenseToActive(String encodingLicenseCode) {
        // Returns the number of rows updated, which callers can check for zero when the code was
        // not found.
        return getJdbcTemplate().update(UPDATE_LICENSE_TO_ACTIVE, new Object[]{STATUS_CODES[1], getLoggedInUserRegistry().getLoggedInUserId(), encodingLicenseCode});
    }

    private String getChecksumString() {
        if (checksumString == null)
            checksumString = decodeChecksumString();
        return checksumString;
    }
    
    private String decodeChecksumString() {
        try {
            // A null cipher or a decoding failure lands in the catch below, just as in
            // decodeIdentificationString.
            return getMessageCipher().decode(STR_CHECKSUM);
        } catch (Exception exception) {
            logger.error(exception.toString(), exception);
        }
        return STR_CHECKSUM;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    public MessageCipher getMessageCipher() {
        return messageCipher;
    }

    public void setMessageCipher(MessageCipher messageCipher) {
        this.messageCipher = messageCipher;
    }
    
    public LoggedInUserRegistry getLoggedInUserRegistry() {
        return loggedInUserRegistry;
    }

    public void setLoggedInUserRegistry(LoggedInUserRegistry loggedInUserRegistry) {
        this.loggedInUserRegistry = loggedInUserRegistry;
    }
    
    class LicenseRowMapper implements RowMapper {

        /**
         * Column positions are fixed: 1 is the id, 2 the encoded license code, 3 the status name
         * and 4 the encoded install date. The License object itself is built by decoding column 2.
         */
        public Object mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            LicenseComponentDecoder decoder = new LicenseComponentDecoder();
            License license = decoder.decode(resultSet.getString(2));
            license.setId(resultSet.getLong(1));
            license.setStatus(LicenseStatus.valueOf(resultSet.getString(3)));
            String encodedInstallDate = resultSet.getString(4);
            // When StringUtility reports the install date empty, the date is left unset on the
            // license.
            if (!StringUtility.isEmptyString(encodedInstallDate))
                license.setInstallDate(new Date(decoder.decodeInstallDate(encodedInstallDate)));
            return license;
        }
    }
    
    class IdentificationChecksumRowMapper implements RowMapper {
        
        /**
         * Column positions are fixed: 1 is the id, 2 the encoded message, kept as is without
         * decoding, and 3 the encoded install date.
         */
        public Object mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
            LicenseComponentDecoder decoder = new LicenseComponentDecoder();
            LicenseIdentificationChecksumImpl identificationRecord = new LicenseIdentificationChecksumImpl();
            identificationRecord.setId(resultSet.getLong(1));
            identificationRecord.setEncodedMessage(resultSet.getString(2));
            String encodedInstallDate = resultSet.getString(3);
            // An empty install date leaves the record's date unset, as in LicenseRowMapper.
            if(!StringUtility.isEmptyString(encodedInstallDate))
                identificationRecord.setInstallDate(new Date(decoder.decodeInstallDate(encodedInstallDate)));
            return identificationRecord;
        }
    }
}
