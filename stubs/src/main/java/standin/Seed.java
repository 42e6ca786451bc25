// Stand-in host: the seed data (users and their groups, projects, categories, issue types, fields, link types, issues) read from standin/seed.json.
package standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Seed {
    public List<User> users = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<IssueType> issueTypes = new ArrayList<>();
    public Map<String, Map<String, String>> fieldLayouts = new LinkedHashMap<>();
    public List<CustomField> customFields = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    public List<LinkType> linkTypes = new ArrayList<>();
    public List<Issue> issues = new ArrayList<>();

    public static class User {
        public String name, displayName, email;
        public List<String> groups = new ArrayList<>();
        public boolean admin, sysadmin, licensed;
    }

    public static class Category {
        public long id;
        public String name, description;
    }

    public static class IssueType {
        public String id, name;
    }

    public static class CustomField {
        public String id, name, type;
        public List<String> projects = new ArrayList<>(); // project keys; none: all projects
    }

    public static class Project {
        public long id;
        public String key, name, lead, fieldLayout;
        public Long categoryId;
        public List<String> browse = new ArrayList<>();
    }

    public static class LinkType {
        public long id;
        public String name;
    }

    public static class Issue {
        public String key, type, summary, description, environment, reporter;
        public Map<String, String> fields = new LinkedHashMap<>(); // custom field id -> value
    }

    public static Seed load() {
        try (Reader in = new InputStreamReader(Seed.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the seed data", e);
        }
    }

    public User user(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }
}
