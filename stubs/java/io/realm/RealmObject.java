// Stand-in for io.realm.RealmObject (Realm for Android), whose native core does not run here.
// Base class of the Realm models. It adds no public getter, so Jackson sees only the model's own
// properties (LogJSON serialises LogUse through its getters).
package io.realm;

public abstract class RealmObject {
}
