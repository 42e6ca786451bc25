// Stand-in host: what Jira's Active Objects does for the <ao> module at start: migrate the entities, run the upgrade tasks not run yet, record the model version.
package standin;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class AoModels {
    private AoModels() {
    }

    /** Returns the model version recorded after the run. */
    @SuppressWarnings("unchecked")
    public static ModelVersion start(AoActiveObjects ao, List<Class<?>> entities, List<? extends ActiveObjectsUpgradeTask> tasks) throws Exception {
        // This stub migrates all the declared entities before any upgrade task runs, whereas
        // Active Objects runs the pending upgrade tasks first and migrates to the declared
        // entities after them.
        ao.migrate(entities.toArray(new Class[0]));
        ModelVersion current = ao.sql(c -> {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE IF NOT EXISTS \"AO_MODEL_VERSION\" (\"VERSION\" VARCHAR(32))");
                try (ResultSet rs = s.executeQuery("SELECT \"VERSION\" FROM \"AO_MODEL_VERSION\"")) {
                    return ModelVersion.valueOf(rs.next() ? rs.getString(1) : "0");
                }
            }
        });
        List<ActiveObjectsUpgradeTask> ordered = new ArrayList<>(tasks);
        ordered.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
        for (ActiveObjectsUpgradeTask task : ordered) {
            if (task.getModelVersion().compareTo(current) <= 0) {
                continue;
            }
            ModelVersion from = current;
            current = ao.inTransaction(() -> {
                task.upgrade(from, ao);
                return ao.sql(c -> {
                    try (PreparedStatement ps = c.prepareStatement("DELETE FROM \"AO_MODEL_VERSION\"")) {
                        ps.executeUpdate();
                    }
                    try (PreparedStatement ps = c.prepareStatement("INSERT INTO \"AO_MODEL_VERSION\" (\"VERSION\") VALUES (?)")) {
                        ps.setString(1, task.getModelVersion().toString());
                        ps.executeUpdate();
                    }
                    return task.getModelVersion();
                });
            });
        }
        return current;
    }
}
