/*
 * Connects a DefaultSchemaAppliedListener's header and body models to the version registry: each
 * ref and changer pair the listener reports is registered with the registry and remembered. When
 * linking ends, even through an exception, one Runnable that unregisters all the remembered
 * changers is handed to disposal, so the caller decides when to detach them.
 */
package com.talnoro.schema.version.model;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.mapping.DefaultSchemaAppliedListener;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;

public class SnapshotChangers {
    
    public static void link(final SchemaVersionRegistry schemaVersionRegistry, DefaultSchemaAppliedListener listener,
                            MessageModel header, Runnable expandHeader, MessageModel body, Runnable expandBody, MessageFieldNodeSettings settings, final Visitor<? super Runnable> disposal) {
        final Collection<SnapshotChanger> changers = new ArrayList<>();
        try {
            listener.link(new Visitor<PairValue<SchemaRef, SnapshotChanger>>() {
                @Override
                public void visit(PairValue<SchemaRef, SnapshotChanger> visited) {
                    schemaVersionRegistry.register(visited.getFirst(), visited.getSecond());
                    changers.add(visited.getSecond());
                } 
            }, header, expandHeader, body, expandBody, settings);
        } finally {
            // Nothing is handed to disposal when no changer was registered.
            if (!changers.isEmpty()) {
                disposal.visit(new Runnable() {
                    @Override
                    public void run() {
                        for (SnapshotChanger changer : changers) {
                            schemaVersionRegistry.unregister(changer);
                        }
                    }
                });
            }
        }
    }
    
}
