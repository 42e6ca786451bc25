// Stand-in for Jira's user object (ApplicationUser): a seed user; its key is its name, equal by name.
package standin;

import com.atlassian.jira.user.ApplicationUser;

import java.util.function.Supplier;

public final class HostUser implements ApplicationUser {
    public final Seed.User seed;
    private final long id;

    private HostUser(Seed.User seed, long id) {
        this.seed = seed;
        this.id = id;
    }

    /** The seed user of this name, or null when there is none. */
    public static HostUser byName(String name) {
        Host host = Host.get();
        Seed.User user = name == null || host == null ? null : host.seed.user(name);
        return user == null ? null : new HostUser(user, 10000L + host.seed.users.indexOf(user));
    }

    /** The logged-in user of this request or job, or null for an anonymous caller. */
    public static HostUser current() {
        return byName(Login.current());
    }

    /** Runs the work on this thread as the named user (null: anonymous), as Jira does for host-side jobs. */
    public static <T> T runAs(String name, Supplier<T> work) {
        String previous = Login.current();
        Login.set(name);
        try {
            return work.get();
        } finally {
            Login.set(previous);
        }
    }

    @Override
    public Long getId() { return id; }

    @Override
    public String getName() { return seed.name; }

    @Override
    public String getUsername() { return seed.name; }

    @Override
    public String getDisplayName() { return seed.displayName; }

    @Override
    public String getEmailAddress() { return seed.email; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ApplicationUser && seed.name.equals(((ApplicationUser) other).getName());
    }

    @Override
    public int hashCode() { return seed.name.hashCode(); }

    @Override
    public String toString() { return seed.name; }
}
