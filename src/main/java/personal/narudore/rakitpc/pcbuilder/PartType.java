package personal.narudore.rakitpc.pcbuilder;

public enum PartType {
    CPU, MOTHERBOARD, MEMORY, VGA, HDD_SSD, PSU, CASE, HSF, MOUSE_KEYBOARD, MONITOR,
    OPTICAL_DRIVE, CASE_FAN, SPEAKER, UPS_STABILIZER, HEADSET, SOUND_CARD, THERMAL_PASTE;

    /**
     * Get the original name of an instance as a raw string.
     *
     * @return Instance name as a String.
     */
    public final String rawName() {
        // Returns the constant name as declared, e.g. "HDD_SSD", which valueOf accepts back.
        return super.toString();
    }
}
