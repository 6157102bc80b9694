<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the data synchronizer's configuration file into Spring bean definitions (bean xsltFileHandler, applied by
  ConfigurationParsingServiceImpl): one company synchronizer for each company, named after it, with its name, its
  one_db flag and, for a staging_area, a staging data source read from the properties file it names.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes"/>

    <xsl:template match="/alarmpoint-synchronizer">
        <beans default-lazy-init="true">
            <xsl:apply-templates select="company"/>
        </beans>
    </xsl:template>

    <xsl:template match="company">
        <bean id="{@name}" class="com.mitebex.apex.datasynchronizer.processor.EnterpriseCompanySynchronizerImpl">
            <property name="companyName" value="{@name}"/>
            <property name="oneDB" value="{@one_db = 'true'}"/>
            <xsl:apply-templates select="staging_area"/>
        </bean>
    </xsl:template>

    <xsl:template match="staging_area">
        <property name="stagingDataSource">
            <bean class="com.mitebex.apex.dao.AlarmPointDataSource" init-method="initialize" destroy-method="close">
                <property name="connectionInfo">
                    <bean class="com.mitebex.apex.dao.DatabaseConnectionImpl" init-method="initialize">
                        <property name="dbConfigurationCipher">
                            <bean class="com.mitebex.apex.dao.hibernate.ConfigurationCipherImpl"/>
                        </property>
                        <property name="dbPropertyFile" value="{@properties_file}"/>
                    </bean>
                </property>
                <property name="comboPooledDataSource">
                    <bean class="com.mchange.v2.c3p0.ComboPooledDataSource"/>
                </property>
            </bean>
        </property>
    </xsl:template>
</xsl:stylesheet>
