/*
 * Models an access list: one public permission plus a map of per-user permissions, convertible to
 * and from the internal DataProperty form. The mutators return the same object, allowing chained
 * calls. getPermittedUserPermissions returns the live internal map, so edits to it change the ACL.
 */
package com.naver.kaleido;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

public class KaleidoAcl {
    private PublicPermission publicPermission;
    private Map<KaleidoUser, Permission> permittedUsersPermission;

    public KaleidoAcl() {
        this.publicPermission = PublicPermission.ALL_NONE_LOGIN_NONE;
        this.permittedUsersPermission = new HashMap<>();
    }

    /**
     * Users are copied through the KaleidoUser copy constructor into a new map, while permission
     * values are shared; a null argument leaves both fields null.
     */
    public KaleidoAcl(KaleidoAcl kaleidoAcl) {
        if (kaleidoAcl != null) {
            this.publicPermission = kaleidoAcl.getPublicPermission();
            this.permittedUsersPermission = new HashMap<>();
            Map<KaleidoUser, Permission> origin = kaleidoAcl.getPermittedUserPermissions();
            if (origin != null) {
                for (KaleidoUser kaleidoUser : origin.keySet()) {
                    this.permittedUsersPermission.put(new KaleidoUser(kaleidoUser), origin.get(kaleidoUser));
                }
            }
        }
    }

    public static KaleidoAcl create(PublicPermission publicPermission) {
        KaleidoAcl acl = new KaleidoAcl();
        acl.setPublicPermission(publicPermission);

        return acl;
    }

    /**
     * Returns null for a null property. The public permission is mapped through its code. Each
     * user entry whose full permission has no public Permission counterpart is dropped, and users
     * are rebuilt from the uid alone, added straight into the live map.
     */
    static KaleidoAcl toKaleidoAcl(PrivDataProperty.DataProperty dataProperty) {
        KaleidoAcl acl = null;

        if (dataProperty != null) {
            PublicPermission publicPermission = PublicPermission.fromCode(dataProperty.getPublicAce().getCode());
            acl = new KaleidoAcl();
            acl.setPublicPermission(publicPermission);

            Map<PrivUid.Dtuid, PrivKaleidoAce.Ace> permittedUserAcl = dataProperty.getPermittedUserAcl();
            if (permittedUserAcl != null) {
                for (PrivUid.Dtuid uid : permittedUserAcl.keySet()) {
                    PrivPermission.FullPermission fullPermission = PrivPermission.FullPermission.fromCode(permittedUserAcl.get(uid).getCode());
                    if (fullPermission.getPermission() != null) {
                        acl.getPermittedUserPermissions().put(new KaleidoUser(uid, null), fullPermission.getPermission());
                    }
                }
            }
        }

        return acl;
    }

    public PublicPermission getPublicPermission() {
        return this.publicPermission;
    }

    public KaleidoAcl setPublicPermission(@Nonnull PublicPermission publicPermission) {
        this.publicPermission = publicPermission;
        return this;
    }

    public Map<KaleidoUser, Permission> getPermittedUserPermissions() {
        return this.permittedUsersPermission;
    }

    /**
     * Copies the given map, so later changes by the caller do not reach this ACL.
     */
    public KaleidoAcl setPermittedUserPermissions(@Nonnull Map<KaleidoUser, Permission> users) {
        this.permittedUsersPermission = new HashMap<>(users);
        return this;
    }

    public Permission getPermittedUserPermission(@Nonnull KaleidoUser user) {
        return this.permittedUsersPermission.get(user);
    }

    public KaleidoAcl addPermittedUserPermission(@Nonnull KaleidoUser user, @Nonnull Permission permission) {
        this.permittedUsersPermission.put(user, permission);
        return this;
    }

    public KaleidoAcl removePermittedUserPermission(@Nonnull KaleidoUser user) {
        this.permittedUsersPermission.remove(user);
        return this;
    }

    /**
     * An empty or null user map yields a null ACL map rather than an empty one, and the public
     * entry is stamped with the oldest timestamp.
     */
    PrivDataProperty.DataProperty toDataProperty() {
        Map<PrivUid.Dtuid, PrivKaleidoAce.Ace> acl = null;
        if (permittedUsersPermission != null && permittedUsersPermission.size() > 0) {
            acl = new HashMap<>();
            for (Map.Entry<KaleidoUser, Permission> entry : permittedUsersPermission.entrySet()) {
                PrivUid.Dtuid uid = entry.getKey().getUid();
                PrivPermission.FullPermission permission = PrivPermission.FullPermission.fromPermission(entry.getValue());
                acl.put(uid, new PrivKaleidoAce.Ace(permission));
            }
        }

        return new PrivDataProperty.DataProperty(null, new PrivKaleidoAce.Ace(publicPermission, PrivTimestamp.Timestamp.oldest), acl, null);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, the public permission and the user
        // map.
        int result = publicPermission.hashCode();

        return result + permittedUsersPermission.hashCode() * 32;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof KaleidoAcl)) return false;

        KaleidoAcl acl = (KaleidoAcl) obj;
        if (acl.getPublicPermission() != this.publicPermission) return false;

        // Equal sizes, plus every entry of the other ACL found here with an equal value, mean both
        // maps hold the same pairs; {A:p} against {A:p, B:q} fails on size alone.
        if (acl.getPermittedUserPermissions().size() == permittedUsersPermission.size()) {
            for (Map.Entry<KaleidoUser, Permission> entry : acl.getPermittedUserPermissions().entrySet()) {
                if (permittedUsersPermission.containsKey(entry.getKey())) {
                    if (!permittedUsersPermission.get(entry.getKey()).equals(entry.getValue())) return false;
                }
                else return false;
            }
        }
        else return false;

        return true;
    }
}
