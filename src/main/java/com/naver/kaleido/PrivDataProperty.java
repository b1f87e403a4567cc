/*
 * Holds a data item's access state: an owner, a public ACE, per-user and per-group ACLs keyed by
 * Dtuid, and named custom config strings. The storage form, when isForOp is false, writes the
 * owner first and a timestamp with every entry. The operation form leaves those timestamps out and
 * appends an optional owner at the end, and decoding fills in Timestamp.oldest for them. The
 * update methods create their maps lazily and leave the decision on whether an incoming value
 * replaces the stored one to Ace.update or Custom.update. isReadable and isWritable check master
 * status, then the public ACE, then the user ACL, then ownership.
 */
package com.naver.kaleido;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

import com.naver.kaleido.PrivDeserializer.Deserializer;
import com.naver.kaleido.PrivDeserializer.DeserializerBuilder;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivPermission.FullPermission;
import com.naver.kaleido.PrivSerializer.Serializer;
import com.naver.kaleido.PrivSerializer.SerializerBuilder;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Dtuid;

class PrivDataProperty {
    public static class DataProperty implements Cloneable {
        /**
         * The nullOne default is always overwritten, because every constructor assigns its owner
         * argument.
         */
        private Dtuid owner = Dtuid.nullOne;
        private Ace publicAce;
        private Map<Dtuid, Ace> permittedUserAcl;
        private Map<Dtuid, Ace> groupAcl;
        /**
         * Each key maps to a config string and the timestamp of its last accepted write. The map
         * stays null until updateCustom or a decode creates it.
         */
        private Map<String, Custom> custom;

        public DataProperty(@Nonnull Dtuid owner, @Nonnull Ace publicAce) {
            this(owner, publicAce, null, null, null);
        }

        public DataProperty(@Nonnull Dtuid owner, @Nonnull Ace publicAce, Map<Dtuid, Ace> permittedUserAcl,  Map<Dtuid, Ace> groupAcl) {
            this(owner, publicAce, permittedUserAcl, groupAcl, null);
        }

        public DataProperty(@Nonnull Dtuid owner, @Nonnull Ace publicAce, Map<Dtuid, Ace> permittedUserAcl,
                            Map<Dtuid, Ace> groupAcl, Map<String, Custom> custom) {
            this.owner = owner;
            this.publicAce = publicAce;
            this.permittedUserAcl = permittedUserAcl;
            this.groupAcl = groupAcl;
            this.custom = custom;
        }

        static DataProperty createForTest() {
            Ace publicAce = new Ace(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE, Timestamp.oldest);
            return new DataProperty(Dtuid.nullOne, publicAce);
        }

        /**
         * Writes a count and then each entry, and a null map writes a count of 0. The operation
         * form leaves out each timestamp, and decodeAcl puts Timestamp.oldest in its place.
         */
        private static void encodeAcl(Serializer s, Map<Dtuid, Ace> acl, boolean isForOp) {
            if (acl != null) {
                s.write(acl.size());
                for (Dtuid uid : acl.keySet()) {
                    s.write(uid);
                    Ace ace = acl.get(uid);
                    s.write(ace.getCode());
                    if (! isForOp) {
                        s.write(ace.getTimestamp());
                    }
                }
            } else {
                s.write(0);
            }
        }

        private static void encodeCustom(Serializer s, Map<String, Custom> custom, boolean isForOp) {
            if (custom != null) {
                s.write(custom.size());
                for (String key : custom.keySet()) {
                    s.write(key);
                    s.write(custom.get(key).config);
                    if (!isForOp) {
                        s.write(custom.get(key).ts);
                    }
                }
            } else {
                s.write(0);
            }
        }

        /**
         * Reads the fields in the same order toBytes writes them: owner (storage form only), a
         * presence byte and the public ACE, the user ACL, the group ACL, the custom entries, and
         * then the trailing owner of the operation form.
         */
        static DataProperty fromBytes(byte[] bytes, boolean isForOp) {
            Deserializer d = DeserializerBuilder.getDefault(bytes);

            // The operation form has no leading owner, so nullOne remains unless a trailing owner
            // is decoded.
            Dtuid dtuid = isForOp ? Dtuid.nullOne : d.readDtuid();

            Ace publicAce = null;
            byte exist = d.readByte();
            if (exist == (byte) 1) {
                publicAce = d.readPublicAce();
            }
            Map<Dtuid, Ace> permittedUsersAcl = decodeAcl(d, isForOp);
            Map<Dtuid, Ace> groupAcl = decodeAcl(d, isForOp);
            Map<String, Custom> custom = decodeCustom(d, isForOp);
            Dtuid owner = decodeOwner(d, isForOp);
            // decodeOwner returns null in the storage form, so the leading owner is kept there.
            dtuid = owner != null ? owner : dtuid;

            return new DataProperty(dtuid, publicAce, permittedUsersAcl, groupAcl, custom);
        }

        // for operation
        private static Dtuid decodeOwner(Deserializer d, boolean isForOp) {
            Dtuid dtuid = null;
            // hasMore lets an operation payload end before the owner part, in which case the owner
            // stays Dtuid.nullOne.
            if (isForOp && d.hasMore()) {
                boolean hasOwner = d.readInt() == 1;
                dtuid = hasOwner ? d.readDtuid() : null;
            }
            return dtuid;
        }

        private static Map<Dtuid, Ace> decodeAcl(Deserializer d, boolean isForOp) {
            Map<Dtuid, Ace> acl = null;
            int aclSize = d.readInt();
            // A count of zero or less yields null rather than an empty map, so an empty ACL that
            // encodeAcl writes as 0 comes back as null.
            if (aclSize > 0) {
                acl = new HashMap<>();
                for (int i = 0; i < aclSize; i++) {
                    Dtuid uid = d.readDtuid();
                    Ace ace;
                    if (isForOp) {
                        // The operation form carries only the permission code, so the rebuilt Ace
                        // gets Timestamp.oldest.
                        FullPermission rw = FullPermission.fromCode(d.readByte());
                        ace = new Ace(rw, Timestamp.oldest);
                    } else {
                        ace = d.readAce();
                    }
                    acl.put(uid, ace);
                }
            }
            return acl;
        }

        private static Map<String, Custom> decodeCustom(Deserializer d, boolean isForOp) {
            Map<String, Custom> custom = null;
            int customSize = d.readInt();
            // As with ACLs, a count of zero yields null. In the operation form, each entry gets
            // Timestamp.oldest.
            if (customSize > 0) {
                custom = new HashMap<>();
                for (int i = 0; i < customSize; i++) {
                    String key = d.readString();
                    String config = d.readString();

                    Timestamp ts;
                    if (!isForOp) {
                        ts = d.readTimestamp();
                    } else {
                        ts = Timestamp.oldest;
                    }

                    custom.put(key, new Custom(config, ts));
                }
            }
            return custom;
        }

        byte[] toBytes(boolean isForOp) {
            Serializer s = SerializerBuilder.getDefault();

            if (!isForOp) {
                s.write(this.owner);
            }

            // The presence byte lets fromBytes tell a null public ACE apart from a real one.
            if (this.publicAce != null) {
                s.write((byte) 1);
                s.write(this.publicAce);
            } else {
                s.write((byte) 0);
            }
            encodeAcl(s, this.permittedUserAcl, isForOp);
            encodeAcl(s, this.groupAcl, isForOp);
            encodeCustom(s, this.custom,isForOp);

            // Only the operation form appends the owner, because the storage form already wrote it
            // first.
            encodeOwner(s, this.owner, isForOp);
            return s.finish();
        }

        // for operation
        private void encodeOwner(Serializer s, Dtuid owner, boolean isForOp) {
            if (isForOp) {
                // A flag byte of 1 means an owner follows, and 0 means none.
                if (owner != null) {
                    s.write((byte) 1);
                    s.write(owner);
                } else {
                    s.write((byte) 0);
                }
            }
        }

        public boolean isReadable(Dtuid userUid, UserType type) {
            boolean allowed;
            // Master users always pass. Otherwise the public ACE admits everyone when all users
            // may read, or non-anonymous users when logged-in users may read, since && binds
            // tighter than ||. Failing that, access is granted by a user ACL entry other than
            // NONE, or by being the owner. groupAcl is not consulted.
            if (type.equals(UserType.MASTER)) {
                allowed = true;
            } else if (this.publicAce != null
                    && (PublicPermission.fromCode(this.publicAce.getCode()).hasAllUsersReadPermission()
                    || PublicPermission.fromCode(this.publicAce.getCode()).hasAllLoginUsersReadPermission()
                    && !type.equals(UserType.ANONYMOUS))) {
                allowed = true;
            } else {
                if (this.permittedUserAcl != null) {
                    Ace ace = this.permittedUserAcl.get(userUid);
                    allowed = ace != null && FullPermission.fromCode(ace.getCode()) != FullPermission.NONE;
                } else {
                    allowed = false;
                }
                if (!allowed) {
                    allowed = this.owner.equals(userUid);
                }
            }
            return allowed;
        }

        public boolean isWritable(Dtuid userUid, UserType type) {
            boolean allowed;
            // Same order of checks as isReadable, but using the write permissions of the public
            // ACE.
            if (type.equals(UserType.MASTER)) {
                allowed = true;
            } else if(this.publicAce != null
                    && (PublicPermission.fromCode(this.publicAce.getCode()).hasAllUsersWritePermission()
                    || PublicPermission.fromCode(this.publicAce.getCode()).hasAllLoginUsersWritePermission()
                    && !type.equals(UserType.ANONYMOUS))) {
                allowed = true;
            } else {
                if (this.permittedUserAcl != null) {
                    Ace ace = this.permittedUserAcl.get(userUid);
                    // Unlike isReadable, only a READ_WRITE entry grants writing, and any other
                    // code falls through to the owner check.
                    allowed = ace != null && FullPermission.fromCode(ace.getCode()) == FullPermission.READ_WRITE;
                } else {
                    allowed = false;
                }
                if (!allowed) {
                    allowed = this.owner.equals(userUid);
                }
            }

            return allowed;
        }

        public boolean updatePublicAce(@Nonnull PublicPermission publicPermission, @Nonnull Timestamp ts) {
            boolean apply;
            // With no ACE yet, the permission is stored with Timestamp.oldest rather than ts, and
            // the update always counts as applied.
            if (this.publicAce == null) {
                this.publicAce = new Ace(publicPermission, Timestamp.oldest);
                apply = true;
            } else {
                apply = this.publicAce.update(publicPermission, ts);
            }
            return apply;
        }

        public boolean updatePermittedUserAcl(@Nonnull Dtuid uid, @Nonnull FullPermission rw, @Nonnull Timestamp ts) {
            if (this.permittedUserAcl == null) {
                this.permittedUserAcl = new HashMap<Dtuid, Ace>();
            }

            boolean apply;
            Ace ace = this.permittedUserAcl.get(uid);
            // For an existing uid, Ace.update decides whether it applies. A new uid is stored with
            // the given ts and always counts as applied.
            if (ace != null) {
                apply = ace.update(rw, ts);
            } else {
                apply = true;
                this.permittedUserAcl.put(uid, new Ace(rw, ts));
            }

            return apply;
        }

        public boolean updateGroupAcl(@Nonnull Dtuid uid, @Nonnull FullPermission rw, @Nonnull Timestamp ts) {
            if (this.groupAcl == null) {
                this.groupAcl = new HashMap<Dtuid, Ace>();
            }

            boolean apply;
            Ace ace = this.groupAcl.get(uid);
            // Same rule as the user ACL: an existing entry defers to Ace.update, and a new one is
            // stored with ts.
            if (ace != null) {
                apply = ace.update(rw, ts);
            } else {
                apply = true;
                this.groupAcl.put(uid, new Ace(rw, ts));
            }

            return apply;
        }

        public boolean updateCustom(@Nonnull String key, @Nonnull String config, @Nonnull Timestamp ts) {
            if (this.custom == null) {
                this.custom = new HashMap<String, Custom>();
            }

            boolean apply;
            Custom c = this.custom.get(key);
            // An existing key defers to Custom.update, and a new key is stored with the given ts
            // and always counts as applied.
            if (c != null) {
                apply = c.update(config, ts);
            } else {
                apply = true;
                this.custom.put(key, new Custom(config, ts));
            }

            return apply;
        }

        public Dtuid getOwner() {
            return this.owner;
        }

        public void setOwner(Dtuid owner) {
            this.owner = owner;
        }

        public Ace getPublicAce() {
            return this.publicAce;
        }

        public Map<Dtuid, Ace> getPermittedUserAcl() {
            return this.permittedUserAcl;
        }

        public Map<Dtuid, Ace> getGroupAcl() {
            return this.groupAcl;
        }

        public Map<String, Custom> getCustom() {
            return this.custom;
        }

        public String getCustom(String key) {
            String config = null;

            // Returns null both when no custom map exists and when the key is absent.
            if (this.custom != null) {
                Custom c = this.custom.get(key);
                if (c != null)
                    config = c.config;
            }

            return config;
        }

        public String toString() {
            return "{owner=" + this.owner + ", publicAce=" + publicAce + ", permittedUserAcl=" + permittedUserAcl + ", groupAcl="
                    + groupAcl + ", custom=" + custom + "}";
        }

        @Override
        public DataProperty clone() {
            // Copies each map and clones each Ace, so updates on the copy leave this object's maps
            // and ACEs untouched. Custom entries become new objects but share their config String
            // and Timestamp, and the owner is shared.
            Map<Dtuid, Ace> userAcl = null;
            if (this.permittedUserAcl != null) {
                userAcl = new HashMap<>();
                for (Entry<Dtuid, Ace> e : this.permittedUserAcl.entrySet()) {
                    userAcl.put(e.getKey(), e.getValue().clone());
                }
            }

            Map<Dtuid, Ace> groupAcl = null;
            if (this.groupAcl != null) {
                groupAcl = new HashMap<>();
                for (Entry<Dtuid, Ace> e : this.groupAcl.entrySet()) {
                    groupAcl.put(e.getKey(), e.getValue().clone());
                }
            }

            Map<String, Custom> customCopy = null;
            if (this.custom != null) {
                customCopy = new HashMap<>();
                for (Entry<String, Custom> e : this.custom.entrySet()) {
                    customCopy.put(e.getKey(), new Custom(e.getValue().config, e.getValue().ts));
                }
            }

            return new DataProperty(this.owner, this.publicAce == null ? null : this.publicAce.clone(), userAcl, groupAcl, customCopy);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DataProperty)) return false;

            DataProperty that = (DataProperty) o;
            // owner is compared with equals, so it must be non-null. A null map equals only a null
            // map, so an empty map and null differ.
            return owner.equals(that.owner)
                && (publicAce != null ? publicAce.equals(that.publicAce) : that.publicAce == null)
                && (permittedUserAcl != null ? permittedUserAcl.equals(that.permittedUserAcl) : that.permittedUserAcl == null)
                && (groupAcl != null ? groupAcl.equals(that.groupAcl) : that.groupAcl == null)
                && (custom != null ? custom.equals(that.custom) : that.custom == null);
        }

        @Override
        public int hashCode() {
            // Combines the same five fields that equals compares, so equal objects hash alike.
            int result = owner.hashCode();
            result = 31 * result + (publicAce != null ? publicAce.hashCode() : 0);
            result = 31 * result + (permittedUserAcl != null ? permittedUserAcl.hashCode() : 0);
            result = 31 * result + (groupAcl != null ? groupAcl.hashCode() : 0);
            result = 31 * result + (custom != null ? custom.hashCode() : 0);

            return result;
        }
    }

    public static class Custom {
        public String config;
        public Timestamp ts;

        public Custom(@Nonnull String config, @Nonnull Timestamp ts) {
            this.config = config;
            this.ts = ts;
        }

        public boolean update(String other, Timestamp otherTs) {
            // Replaces only when the stored timestamp is strictly older. With an equal timestamp
            // the current value stays, so of two writes carrying the same timestamp, the one
            // applied first is kept.
            if (this.ts.compareTo(otherTs) < 0) {
                this.config = other;
                this.ts = otherTs;
                return true;
            }

            return false;
        }

        public String toString() {
            return this.config + "@" + this.ts;
        }

        @Override
        public boolean equals(Object o) {
            // Both config and ts must match, and hashCode combines the same two fields.
            return o instanceof Custom && config.equals(((Custom) o).config) && ts.equals(((Custom) o).ts);
        }

        @Override
        public int hashCode() {
            return config.hashCode() * 31 + ts.hashCode();
        }
    }
}
