package com.mitebex.apex.toolkit.scriptide.datamodel.config;

public class ConfigModel
{
}
