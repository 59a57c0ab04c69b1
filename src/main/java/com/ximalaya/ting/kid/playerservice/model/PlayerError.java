/*
 * Pairs the player state at the moment of a failure with the Throwable that caused it, for sending
 * across processes. The state is written as a Parcelable and the cause through Java serialization.
 * Both are read back in that same order.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerError implements Parcelable {
    private PlayerState playerState;
    private Throwable   cause;

    public PlayerError(PlayerState playerState, Throwable cause) {
        this.playerState = playerState;
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    public static final Creator<PlayerError> CREATOR = new Creator<PlayerError>() {
        @Override
        public PlayerError createFromParcel(Parcel in) {
            return new PlayerError(in);
        }

        @Override
        public PlayerError[] newArray(int size) {
            return new PlayerError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel podestt, int flags) {
        podestt.writeParcelable(playerState, flags);
        // Marks where the cause starts, so a failed serialization can be rewound to this point.
        int start = podestt.dataPosition();
        try {
            podestt.writeSerializable(cause);
        } catch (Throwable t) {
            // The class name is already written; drop it so the reader sees one record.
            podestt.setDataPosition(start);
            // Replaces a cause that can't be serialized, for example one holding a
            // non-serializable field. The reader then gets a generic Exception with no message
            // instead of failing.
            podestt.writeSerializable(new Exception());
        }
    }

    /**
     * Reads the state, then the cause, matching the write order. The cause is cast back to
     * Throwable.
     */
    protected PlayerError(Parcel podestn) {
        playerState = podestn.readParcelable(PlayerState.class.getClassLoader());
        cause = (Throwable) podestn.readSerializable();
    }
}
