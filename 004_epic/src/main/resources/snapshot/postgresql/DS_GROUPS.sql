-- With a default supervisor allowed, a group whose supervisor is missing, unknown or only a
-- Company or Super Administrator gets the default supervisor, if that user has the Group
-- Supervisor role.
SELECT g.EXTERNAL_KEY, g.TARGET_NAME, g.DESCRIPTION, g.SITE_KEY,
       CASE WHEN '%%_ALLOW_DEFAULT_SUPERVISOR_%%' = '1' AND d.EXTERNAL_KEY IS NOT NULL
                 AND (s.EXTERNAL_KEY IS NULL
                      OR s.ROLES LIKE '%Company Administrator%' OR s.ROLES LIKE '%Super Administrator%')
            THEN d.EXTERNAL_KEY
            ELSE g.SUPERVISOR_KEY
       END AS SUPERVISOR_KEY,
       g.STATUS, g.ADD_24X7_COVERAGE, g.IS_EXTERNALLY_OWNED, g.LAST_SYNC_DATE
FROM DS_GROUPS g
LEFT JOIN DS_USERS s ON s.EXTERNAL_KEY = g.SUPERVISOR_KEY
LEFT JOIN DS_USERS d ON d.TARGET_NAME = '%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%'
                     AND d.ROLES LIKE '%Group Supervisor%'
