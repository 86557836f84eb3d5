/*
 * Holds a list of popular projects, each of which can be flattened into an Android Parcel and
 * rebuilt from it, so a project can travel in an Intent or Bundle. A project's implementers are a
 * nested Parcelable list, written and read through their own CREATOR. For each class, the Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, because a
 * Parcel keeps no field names.
 */
package cn.elvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PopularProjectReturn extends BaseResult {
    private List<PopularProject> data;

    public List<PopularProject> getData() {
        return data;
    }

    public static class PopularProject implements Parcelable {
        private String id;
        private String name;
        private String image;
        private String created_by;
        private List<ImplementersEntity> implementers;
        private String addtime;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCreated_by() {
            return created_by;
        }

        public List<ImplementersEntity> getImplementers() {
            return implementers;
        }

        public String getAddtime() {
            return addtime;
        }

        /**
         * Reads in the exact order writeToParcel writes: id, name, image, created_by,
         * implementers, addtime. If two writes were swapped, say name before id, the rebuilt
         * project would hold the name in id and the id in name.
         */
        protected PopularProject(Parcel in) {
            id = in.readString();
            name = in.readString();
            image = in.readString();
            created_by = in.readString();
            // Rebuilt with ImplementersEntity.CREATOR to match writeTypedList in writeToParcel; a
            // null list written there comes back as null here.
            implementers = in.createTypedArrayList(ImplementersEntity.CREATOR);
            addtime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(image);
            dest.writeString(created_by);
            dest.writeTypedList(implementers);
            dest.writeString(addtime);
        }

        @Override
        public int describeContents() {
            // 0 means the flattened data holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this public static final field, named exactly CREATOR, to rebuild a
         * PopularProject from a Parcel.
         */
        public static final Creator<PopularProject> CREATOR = new Creator<PopularProject>() {
            @Override
            public PopularProject createFromParcel(Parcel in) {
                return new PopularProject(in);
            }

            @Override
            public PopularProject[] newArray(int size) {
                // The array starts with every slot null; the framework fills it.
                return new PopularProject[size];
            }
        };

        public static class ImplementersEntity implements Parcelable {
            private String id;
            private String realname;
            private String image;

            public String getId() {
                return id;
            }

            public String getRealname() {
                return realname;
            }

            public String getImage() {
                return image;
            }

            /**
             * Reads id, realname and image in the order writeToParcel writes them, since the
             * Parcel keeps no names.
             */
            protected ImplementersEntity(Parcel in) {
                id = in.readString();
                realname = in.readString();
                image = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(realname);
                dest.writeString(image);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ImplementersEntity> CREATOR = new Creator<ImplementersEntity>() {
                @Override
                public ImplementersEntity createFromParcel(Parcel in) {
                    return new ImplementersEntity(in);
                }

                @Override
                public ImplementersEntity[] newArray(int size) {
                    return new ImplementersEntity[size];
                }
            };
        }
    }
}
