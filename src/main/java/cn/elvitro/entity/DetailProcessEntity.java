/*
 * Model of a project stage: a name and its child submissions, each with an add time and a list of
 * contents. Only the innermost content type is Parcelable, so a single content item can travel in
 * a Bundle or Intent, while stages and children cannot.
 */
package cn.elvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DetailProcessEntity {
    private String name;
    private List<ChildsEntity> childs;

    public String getName() {
        return name;
    }

    public List<ChildsEntity> getChilds() {
        return childs;
    }

    public static class ChildsEntity {
        private String addtime;
        private List<ContentEntity> content;

        public String getAddtime() {
            return addtime;
        }

        public List<ContentEntity> getContent() {
            return content;
        }

        public static class ContentEntity implements Parcelable {
            private String id;
            private String src;
            private String description;

            public String getId() {
                return id;
            }

            public String getSrc() {
                return src;
            }

            public String getDescription() {
                return description;
            }

            /**
             * Reads the three strings in the same order that writeToParcel writes them; changing
             * one order without the other swaps the fields.
             */
            protected ContentEntity(Parcel in) {
                id = in.readString();
                src = in.readString();
                description = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(src);
                dest.writeString(description);
            }

            @Override
            public int describeContents() {
                // No file descriptors are written, so no special content flags are reported.
                return 0;
            }

            /**
             * Required static field that the platform uses to rebuild single instances and arrays
             * from a Parcel.
             */
            public static final Creator<ContentEntity> CREATOR = new Creator<ContentEntity>() {
                @Override
                public ContentEntity createFromParcel(Parcel in) {
                    return new ContentEntity(in);
                }

                @Override
                public ContentEntity[] newArray(int size) {
                    return new ContentEntity[size];
                }
            };
        }
    }
}
