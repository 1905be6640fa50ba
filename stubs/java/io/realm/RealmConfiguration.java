// Stand-in for Realm's RealmConfiguration (io.realm): names the database file under the app's
// files dir. No schema, migration or encryption options.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder() {
            if (Realm.context == null) throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), name));
        }
    }
}
