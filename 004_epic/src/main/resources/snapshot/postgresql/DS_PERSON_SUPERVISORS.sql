-- With a default supervisor allowed (a user of that target name with the Person Supervisor role),
-- supervisor rows naming a Company or Super Administrator are left out, and each user left with
-- no supervisor gets the default supervisor.
SELECT ps.USER_EXTERNAL_KEY, ps.PARENT_KEY, ps.IS_EXTERNALLY_OWNED, ps.LAST_SYNC_DATE
FROM DS_PERSON_SUPERVISORS ps
LEFT JOIN DS_USERS s ON s.EXTERNAL_KEY = ps.PARENT_KEY
WHERE '%%_ALLOW_DEFAULT_SUPERVISOR_%%' <> '1'
   OR NOT EXISTS (SELECT 1 FROM DS_USERS d
                  WHERE d.TARGET_NAME = '%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%'
                    AND d.ROLES LIKE '%Person Supervisor%')
   OR NOT (COALESCE(s.ROLES, '') LIKE '%Company Administrator%'
           OR COALESCE(s.ROLES, '') LIKE '%Super Administrator%')
UNION ALL
SELECT u.EXTERNAL_KEY, d.EXTERNAL_KEY, u.IS_EXTERNALLY_OWNED, NULL
FROM DS_USERS u
JOIN DS_USERS d ON d.TARGET_NAME = '%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%'
               AND d.ROLES LIKE '%Person Supervisor%'
WHERE '%%_ALLOW_DEFAULT_SUPERVISOR_%%' = '1'
  AND u.EXTERNAL_KEY <> d.EXTERNAL_KEY
  AND NOT EXISTS (SELECT 1 FROM DS_PERSON_SUPERVISORS p
                  LEFT JOIN DS_USERS a ON a.EXTERNAL_KEY = p.PARENT_KEY
                  WHERE p.USER_EXTERNAL_KEY = u.EXTERNAL_KEY
                    AND NOT (COALESCE(a.ROLES, '') LIKE '%Company Administrator%'
                             OR COALESCE(a.ROLES, '') LIKE '%Super Administrator%'))
