package com.talnoro.a3.a3core;

import com.talnoro.config.Config;

/**
 * An interface that plugins can use to intercept Config objects and migrate
 * them to support an upgrade.
 *
 */
public interface A3ConfigMigrator {

    /**
     * Migrates transport Config objects to support an upgrade.
     *
     * @param templateId
     *            - the ID of the transport template.
     * @param config
     *            the {@link Config} object to migrate
     * @return the migrated {@link Config} object
     */
    public Config migrateTransport(String templateId, Config config);

    /**
     * Migrates consumer/producer Config objects to support an upgrade.
     *
     * @param templateId
     *            - the ID of the transport template.
     * @param type
     *            - the type of the action.
     * @param config
     *            the {@link Config} object to migrate
     * @return the migrated {@link Config} object
     */
    public Config migrateConsumer(String templateId, String type, Config config);
}
