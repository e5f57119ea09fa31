/*
 * Keeps rule caches backed by one ".rule" file per namespace in a base directory, adding file
 * input and output on top of the Store base class. Call setBaseDirectory first: it clears the
 * store and reloads every rule file, and while no directory is set, read returns null and
 * transform does nothing. A write runs a locked read, modify and write cycle on the namespace's
 * file. isExpired re-reads the file's modification time at most every ten seconds, so edits made
 * outside this process are noticed. Every cache carries the file timestamp and a nanoTime check
 * time, and X_setTimestamp sets both after each load or write.
 */
package com.talnoro.rule;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages rule values on a per-file basis.
 */
class FileStore extends Store {
    private File m_base;

    @Override
    protected boolean isExpired(String key, RuleCache value) {
        if (super.isExpired(key, value)) {
            return true;
        }
        
        // at most once every ten seconds
        long now = System.nanoTime();
        // Example: if the last check was at nanoTime T, a call at T+9s skips the file check and
        // returns false, while a call at T+11s stamps the check time and compares timestamps.
        if (value.getLastChecked() + TimeUnit.SECONDS.toNanos(10) < now) {
            value.setLastChecked(now);
            
            // check file last modified
            File f = X_getFile(key);
            // File.lastModified returns 0 for a missing file, so deleting a loaded file also
            // reports the cache as expired.
            long last = f.lastModified();
            if (last != value.getLastModified()) {
                // The new timestamp is stored before returning true, so the same change is
                // reported only once.
                value.setLastModified(last);
                
                Logger.getLogger(FileStore.class.getName()).log(Level.FINE, "RuleCache modified lastModifield: " + f.getPath());
                return true;
            } else {
                Logger.getLogger(FileStore.class.getName()).log(Level.FINE, "RuleCache unmodified lastModifield: " + f.getPath());
            }
        }
        return false;
    }

    @Override
    public synchronized final RuleCacheImpl read(String namespace) {
        if (m_base != null) {
            return super.read(namespace);
        }

        return null;
    }

    @Override
    protected final void load(String namespace, RuleCache to) {
        // A missing, empty or unparsable file leaves the target untouched and its timestamps
        // unset.
        File f = X_getFile(namespace);
        Config cfg = X_readExisting(f);
        if (cfg != null) {
            to.restoreState(cfg);
            X_setTimestamp(f, to);
        }
    }

    private void X_refresh() {
        // load everything
        clear();

        if (m_base != null) {
            File[] rules =
                    m_base.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isFile() && pathname.getName().endsWith(".rule")) {
                                return true;
                            }
                            return false;
                        }
                    });

            for (File file : rules) {
                Config cfg = X_readExisting(file);
                if (cfg != null) {
                    RuleCacheImpl impl = newRuleCache();
                    impl.restoreState(cfg);
                    X_setTimestamp(file, impl);
                    // The key is the namespace recorded inside the file, not the file name.
                    put(impl.getTargetNamespace(), impl);
                }
            }
        }
    }

    @Override
    protected final RuleCacheImpl write(String namespace, Visitor<? super RuleCache> from) {
        File f = X_getFile(namespace);

        // Mode "rw" creates the file when it is absent; a new file reads as empty and yields a
        // fresh cache.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // The exclusive channel lock covers the read, the visit and the write, so two
            // processes updating the same namespace cannot interleave and lose changes.
            try (FileLock lok = raf.getChannel().lock()) {
                Config cfg = X_readExisting(f, raf);
                RuleCacheImpl impl = newRuleCache();

                if (cfg != null) {
                    impl.restoreState(cfg);
                } else {
                    // A fresh cache has no stored state to restore its namespace from, so the
                    // namespace is set before the visitor runs.
                    impl.setTargetNamespace(namespace);
                }
                from.visit(impl);

                X_write(impl, raf, f);
                X_setTimestamp(f, impl);

                Logger.getLogger(FileStore.class.getName()).log(Level.FINE, "RuleCache written: " + f.getPath());
                return impl;
            }
        } catch(IOException e) {
            // Input and output failures, including a failure to get the lock, reach the caller
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public synchronized final void setBaseDirectory(File base) {
        if (base == null || base.exists()) {
            // Null is accepted and disables the store until a directory is set again.
            m_base = base;
            X_refresh();
        } else {
            throw new RuntimeException(String.format("Rule cache folder does not exist: %s", base));
        }
    }

    @Override
    public synchronized final void transform(String namespace, Visitor<? super RuleCache> transform) {
        if (m_base != null) {
            super.transform(namespace, transform);
        }
    }

    private File X_getFile(String namespace) {
        // The shared default strategy turns the namespace into a file name, so load, write and
        // isExpired all resolve the same file for a key.
        return new File(m_base, RuleCacheConstants.DEFAULT_FILENAME_STRATEGY.apply(namespace));
    }

    private static void X_setTimestamp(File f, RuleCache impl) {
        impl.setLastModified(f.lastModified());
        // Both values are set together, so the next isExpired waits a full ten seconds before
        // reading the file time again.
        impl.setLastChecked(System.nanoTime());
    }
    
    private static Config X_readExisting(File f) {
        Logger.getLogger(FileStore.class.getName()).log(Level.FINE, "RuleCache read: " + f.getPath());
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            return X_readExisting(f, raf);
        } catch(FileNotFoundException e) {
            return null;
        } catch(IOException e) {
            Logger.getLogger(FileStore.class.getName()).log(Level.WARNING, "Errors occurred reading RuleCache: " + f.getPath(), e);
            return null;
        }
    }

    private static Config X_readExisting(File f, RandomAccessFile raf) {
        try {
            // Reads from the stream's current position. A zero-length file counts as no stored
            // state, and so does a parse failure, which is only logged.
            if (raf.length() > 0) {
                SimpleXMLConfig cfg = new SimpleXMLConfig();
                cfg.load(StreamUtils.asBufferingInputStream(raf), f.getPath());
                return cfg;
            }
        } catch (GHException | IOException e) {
            Logger.getLogger(FileStore.class.getName()).log(Level.WARNING, "Errors occurred while reading the RuleCache: " + f.getPath(), e);
        }
        return null;
    }

    private void X_write(RuleCache impl, RandomAccessFile raf, File f) {
        try {
            SimpleXMLConfig cfg = new SimpleXMLConfig();
            cfg = (SimpleXMLConfig) impl.saveState(cfg);

            byte[] buffer = cfg.saveToBytes();
            if (buffer != null && buffer.length > 0) {
                // Setting the length first cuts off any longer earlier content, so no stale bytes
                // follow the new XML. A null or empty serialization leaves the file as it was.
                raf.setLength(buffer.length);
                raf.seek(0);
                raf.write(buffer);
            }
        } catch (IOException e) {
            Logger.getLogger(FileStore.class.getName()).log(Level.WARNING, "Errors occurred while writing to the RuleCache: " + f.getPath());
            throw new RuntimeException(e);
        }
    }
}
