/*
 * Creates, finds and purges password reset records tied to a person and an organization.
 * initializePasswordReset builds a record with a random 16-character request token and an
 * 8-character SMS token, both lowercase letters and digits, each expiring 15 minutes later;
 * requestPasswordReset saves and flushes it at once. Token lookups lowercase both sides, and
 * purgeExpiredRequests deletes records whose two expirations both lie more than a week in the
 * past.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.PasswordResetDAO;
import com.mitebex.apex.exceptions.AlarmPointDatabaseException;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.PasswordResetImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang.RandomStringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.exception.ConstraintViolationException;

public class PasswordResetDAOImpl extends GenericDAOImpl implements PasswordResetDAO {

    /**
     * One shared SecureRandom supplies every token, in place of the default source
     * RandomStringUtils would use.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    @Override
    public void saveOrUpdate(PasswordReset passwordReset) {
        getSession().save(passwordReset);
    }

    @Override
    public void delete(PasswordReset passwordReset) {
        getSession().delete(passwordReset);
    }

    public static PasswordReset initializePasswordReset(Person person, Organization org) {
        PasswordReset resetRecord = new PasswordResetImpl();
        resetRecord.setPersonId(person.getId());
        resetRecord.setOrgId(org.getId());
        resetRecord.setRequestToken(generateRequestToken());
        resetRecord.setSmsToken(generateSmsToken());

        // 15 * 60 * 1000 = 900,000 ms, so both tokens expire 15 minutes after this instant.
        long t = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();
        final Date smsExpiration = new Date(t + 15 * 60 * 1000);
        resetRecord.setSmsExpiration(smsExpiration);

        final Date emailExpiration = new Date(t + 15 * 60 * 1000);
        resetRecord.setRequestExpiration(emailExpiration);

        return resetRecord;
    }

    @Override
    public PasswordReset requestPasswordReset(Person person, Organization org) {
        PasswordReset resetRecord = initializePasswordReset(person, org);

        try {
            this.saveOrUpdate(resetRecord);
            // Flushing inside the try forces the insert now, so a constraint violation is raised
            // and wrapped here rather than at a later commit.
            getSession().flush();
        } catch (ConstraintViolationException e) {
            throw new AlarmPointDatabaseException("Failed to generate a unique password_reset record", e);
        }

        return resetRecord;
    }

    @Override
    public PasswordReset getByRequestToken(String requestToken) {
        // Lowering both sides makes the match case-insensitive. uniqueResult returns null for an
        // unknown token and throws a HibernateException, wrapped below, if several rows match.
        final String query = "from PasswordResetImpl pr WHERE LOWER(pr.requestToken) = LOWER(:token)";
        Query q = this.getSession().createQuery(query);
        q.setString("token", requestToken);
        try {
            return (PasswordReset) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        }
    }

    @Override
    public PasswordReset getBySmsToken(String smsToken) {
        final String query = "from PasswordResetImpl pr WHERE LOWER(pr.smsToken) = LOWER(:smsToken)";
        Query q = this.getSession().createQuery(query);
        q.setString("smsToken", smsToken);
        try {
            return (PasswordReset) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        }
    }

    @Override
    public PasswordReset getByUserIdAndOrgId(Long userId, Long orgId) {
        final String query = "from PasswordResetImpl pr WHERE pr.personId = :userId AND pr.orgId = :orgId";
        Query q = this.getSession().createQuery(query);
        q.setParameter("userId", userId);
        q.setParameter("orgId", orgId);
        try {
            return (PasswordReset) q.uniqueResult();
        } catch (HibernateException ex) {
            throw new AlarmPointDatabaseException(ex);
        }
    }

    @Override
    public void purgeExpiredRequests() {
        long t = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int before it is added
        // to the long.
        final Date cutoff = new Date(t - 7 * 24 * 60 * 60 * 1000);  //retain expired records up to one week
        // A record is kept while either of its expirations is within the cutoff.
        final String query = "delete from PasswordResetImpl pr WHERE pr.smsExpiration < :expiration AND " +
                "pr.requestExpiration < :expiration";
        Query q = this.getSession().createQuery(query);
        q.setParameter("expiration", cutoff);
        q.executeUpdate();
    }

    @SuppressWarnings("unused")
    private static String generateUuidToken() {
        return UUID.randomUUID().toString();
    }

    private static String generateSmsToken() {
        // With start and end both 0 and no character set, RandomStringUtils draws ASCII letters
        // and digits; lowercasing leaves 36 possible symbols per position.
        return RandomStringUtils.random(8, 0, 0, true, true, null, TOKEN_RANDOM).toLowerCase();
    }

    private static String generateRequestToken() {
        return RandomStringUtils.random(16, 0, 0, true, true, null, TOKEN_RANDOM).toLowerCase();
    }
}
