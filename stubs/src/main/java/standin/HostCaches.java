// Stand-in for Atlassian's CacheManager, ClusterLockService, ClusterMessagingService and Jira's property sets, on one node.
package standin;

import com.atlassian.beehive.ClusterLock;
import com.atlassian.beehive.ClusterLockService;
import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CachedReference;
import com.atlassian.jira.cluster.ClusterMessageConsumer;
import com.atlassian.jira.cluster.ClusterMessagingService;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.function.Supplier;

public final class HostCaches implements CacheManager, ClusterLockService, ClusterMessagingService, JiraPropertySetFactory {
    // Locks and property sets belong to the JVM, as the plug-in keeps them in statics; a new host reloads the sets from its home.
    private static final Map<String, ClusterLock> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, StoredPropertySet> PROPERTY_SETS = new ConcurrentHashMap<>();
    private final Map<String, Object> caches = new ConcurrentHashMap<>();

    public HostCaches() {
        PROPERTY_SETS.values().forEach(StoredPropertySet::load);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> new Loaded<K, V>(loader::load, settings));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> CachedReference<V> getCachedReference(String name, Supplier<V> supplier, CacheSettings settings) {
        return (CachedReference<V>) caches.computeIfAbsent(name, n -> new Loaded<String, V>(key -> supplier.get(), settings));
    }

    @Override
    public ClusterLock getLockForName(String lockName) {
        return LOCKS.computeIfAbsent(lockName, n -> new Lock());
    }

    // On one node no message ever reaches a listener.
    @Override
    public void registerListener(String channel, ClusterMessageConsumer consumer) {
    }

    // Reaches the other nodes only, and there are none.
    @Override
    public void sendRemote(String channel, String message) {
    }

    @Override
    public PropertySet buildCachingDefaultPropertySet(String entityName) {
        return PROPERTY_SETS.computeIfAbsent(entityName, n -> {
            StoredPropertySet set = new StoredPropertySet(n);
            set.load();
            return set;
        });
    }

    /** A property set kept in <home>/propertysets/<entity>.properties, so a host started on the same home has its values. */
    private static final class StoredPropertySet extends MemoryPropertySet {
        private final String entity;
        private Path file;

        StoredPropertySet(String entity) {
            this.entity = entity;
        }

        synchronized void load() {
            init(null, null);
            file = Host.get().home.resolve("propertysets").resolve(entity + ".properties");
            Properties stored = new Properties();
            if (Files.exists(file)) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    stored.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            // Every stored value comes back as TEXT, because save writes String.valueOf of each
            // value. A long 5 or a boolean true set earlier is read by the next host as the
            // strings "5" and "true", unlike Jira's property sets, which keep each value's type in
            // the database.
            stored.stringPropertyNames().forEach(key -> super.setImpl(TEXT, key, stored.getProperty(key)));
        }

        @Override
        protected synchronized void setImpl(int type, String key, Object value) {
            super.setImpl(type, key, value);
            save();
        }

        @Override
        public synchronized void remove(String key) {
            super.remove(key);
            save();
        }

        private void save() {
            Properties stored = new Properties();
            for (Object key : getKeys()) {
                stored.setProperty((String) key, String.valueOf(get(getType((String) key), (String) key)));
            }
            try {
                Files.createDirectories(file.getParent());
                try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    stored.store(out, null);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static final class Lock extends ReentrantLock implements ClusterLock {
    }

    /** Values loaded on first use and kept until removed or expired (settings in milliseconds); a reference is the key "". */
    private static final class Loaded<K, V> implements Cache<K, V>, CachedReference<V> {
        private final Function<K, V> loader;
        private final Long afterAccess, afterWrite;
        private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

        Loaded(Function<K, V> loader, CacheSettings settings) {
            this.loader = loader;
            afterAccess = settings == null ? null : settings.getExpireAfterAccess();
            afterWrite = settings == null ? null : settings.getExpireAfterWrite();
        }

        @Override
        public V get(K key) {
            long now = System.currentTimeMillis();
            Entry<V> entry = entries.get(key);
            if (entry == null || (afterWrite != null && now - entry.written >= afterWrite)
                    || (afterAccess != null && now - entry.accessed >= afterAccess)) {
                entry = new Entry<>(loader.apply(key), now);
                entries.put(key, entry);
            }
            entry.accessed = now;
            return entry.value;
        }

        @Override
        public void remove(K key) { entries.remove(key); }

        @Override
        public void removeAll() { entries.clear(); }

        @Override
        @SuppressWarnings("unchecked")
        public V get() { return get((K) ""); }

        @Override
        public void reset() { entries.clear(); }
    }

    private static final class Entry<V> {
        final V value;
        final long written;
        volatile long accessed;

        Entry(V value, long written) {
            this.value = value;
            this.written = written;
        }
    }
}
