package com.mitebex.apex.dao;

import com.mitebex.apex.AlarmPointObject;

/**
 * Base superclass for DAO classes.
 */
public abstract class AlarmPointDAOObject extends AlarmPointObject
{
}
