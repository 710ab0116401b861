package personal.narudore.rakitpc.pcbuilder;

import androidx.annotation.NonNull;

public enum CpuSocket {
    LGA_775,
    LGA_1150,
    LGA_1151,
    LGA_1155,
    LGA_1200,
    LGA_1700,
    LGA_2011V3,
    LGA_2066,
    AM1,
    AM2,
    AM3,
    AM4,
    FM1,
    FM2,
    TR4,
    STRX4,
    SWRX8;

    /**
     * Null or empty gives LGA_775. Otherwise spaces become underscores and the text is
     * upper-cased: "lga 1151" gives LGA_1151 and "sTRX4" gives STRX4. Unknown names throw
     * IllegalArgumentException from valueOf.
     */
    public static CpuSocket parse(String socket) {
        if (socket == null || socket.isEmpty())
            return LGA_775;

        return CpuSocket.valueOf(
                socket.replace(" ", "_").toUpperCase());
    }

    /**
     * Get the original name of an instance as a raw string.
     *
     * @return Instance name as a String.
     */
    public final String rawName() {
        return super.toString();
    }

    /**
     * Get the Cpu Socket name as a string.
     *
     * @return Cpu Socket in Human Readable String.
     */
    @NonNull
    @Override
    public final String toString() {
        // These two keep a lowercase leading "s"; parse still reads them back because it
        // upper-cases its input.
        if (this == STRX4)
            return "sTRX4";
        else if (this == SWRX8)
            return "sWRX8";
        // For example, LGA_2011V3 becomes "LGA 2011V3", which parse turns back into the same
        // constant.
        return super.toString().replace('_', ' ');
    }
}
