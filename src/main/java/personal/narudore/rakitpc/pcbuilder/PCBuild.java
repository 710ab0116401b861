/*
 * Holds one saved PC setup: a name, an id, a creation time, a CPU socket and 22 optional Part
 * slots. Each slot setter stores the part and stamps its PartType onto it. The CPU and motherboard
 * setters also copy the build's socket onto the part, and setSocket pushes a new socket onto both
 * when present. getSlots fixes the slot order. getParts, totalPrice and toString all walk that
 * order and skip empty slots. Identity rests on id alone, so equals and hashCode stay consistent
 * for use in sets and maps.
 */
package personal.narudore.rakitpc.pcbuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved Personal Computer Components setup.
 * These includes {@link Part} of a Processor,
 * Motherboard, Graphic Card, etc.
 */
public class PCBuild implements Serializable {
    /**
     * Shared with Part and SavedPart; changing it makes builds serialized before the change fail
     * to deserialize.
     */
    private static final long serialVersionUID = 10700;
    /**
     * -1 from the no-arg constructor; equals treats every build with the same id as equal,
     * including two unsaved -1 builds.
     */
    public long id;
    public String name;
    /**
     * Set to System.currentTimeMillis() when the build is constructed, not when it is changed.
     */
    public long dateMillis;
    /**
     * Kept in step with cpu.socket and motherboard.socket by setSocket, setCpu and setMotherboard;
     * assigning the field directly skips that.
     */
    public CpuSocket socket;
    public Part cpu;
    public Part motherboard;
    public Part memory;
    public Part vga;
    public Part hddSsd1;
    public Part hddSsd2;
    public Part psu;
    public Part casing;
    public Part hsf1;
    public Part hsf2;
    public Part opticalDrive;
    public Part monitor1;
    public Part monitor2;
    public Part mouseKeyboard1;
    public Part mouseKeyboard2;
    public Part caseFan1;
    public Part caseFan2;
    public Part speaker;
    public Part upsStabilizer;
    public Part headset;
    public Part soundCard;
    public Part thermalPaste;

    public PCBuild() {
        this(-1);
    }

    public PCBuild(long id) {
        this.id = id;
        this.name = "";
        this.dateMillis = System.currentTimeMillis();
    }

    /**
     * Get all {@link Part}s in this build
     * with non null value.
     *
     * @return All parts in this build.
     */
    public final List<Part> getParts() {
        // 7 is only an initial capacity; the list grows to as many filled slots as there are, up
        // to 22.
        List<Part> parts = new ArrayList<>(7);
        for (Part part : getSlots())
            if (part != null)
                parts.add(part);
        return parts;
    }

    /**
     * Get all {@link Part} slots in this build.
     * This also includes null part slot.
     */
    public final Part[] getSlots() {
        // Builds a fresh array on every call, so writing into it never changes the build; the
        // order here decides the order of getParts and toString.
        return new Part[]{
                this.cpu, this.motherboard,
                this.memory, this.vga,
                this.hddSsd1, this.hddSsd2,
                this.psu, this.casing,
                this.hsf1, this.hsf2,
                this.opticalDrive, this.monitor1,
                this.monitor2, this.mouseKeyboard1,
                this.mouseKeyboard2, this.caseFan1,
                this.caseFan2, this.speaker,
                this.upsStabilizer, this.headset, this.soundCard, this.thermalPaste
        };
    }

    /**
     * Get the total of all {@link Part} price
     * in this build.
     */
    public final long totalPrice() {
        // An empty build returns 0; for example, a cpu of 1,500,000 x 1 plus memory of 400,000 x 2
        // gives 2,300,000.
        long total = 0;
        for (Part part : getParts())
            total += part.subtotal();
        return total;
    }

    /**
     * Two builds are equal when they have the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PCBuild) {
            PCBuild b = (PCBuild) o;
            return this.id == b.id;
        }
        // For any object that is not a PCBuild this is Object's identity check, which returns
        // false.
        return super.equals(o);
    }

    /**
     * Taken from the id alone, as equals is, so that equal builds hash alike.
     */
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32; id 5 hashes to 5, and id -1 gives
        // 0xFFFFFFFF00000000, which truncates to 0.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Check whether this object
     * contain no {@link Part}
     */
    public final boolean isEmpty() {
        // Gives the same answer as getParts().isEmpty() but returns at the first filled slot
        // without building a list.
        Part[] slots = getSlots();
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null)
                return false;
        return true;
    }

    @Override
    public String toString() {
        // The name line is followed by a blank line before the parts; name "Home" with cpu "X"
        // yields "Home\n\n+ X".
        String s = this.name + "\n";
        for (Part part : getParts())
            s += "\n+ " + part.name;
        return s;
    }

    /**
     * Sets the socket of this build and of its cpu and motherboard.
     */
    public final PCBuild setSocket(CpuSocket socket) {
        // Only cpu and motherboard receive the socket; other parts keep whatever socket they had.
        this.socket = socket;
        if (cpu != null) this.cpu.socket = socket;
        if (motherboard != null) this.motherboard.socket = socket;
        return this;
    }

    public final PCBuild setMotherboard(Part motherboard) {
        this.motherboard = motherboard;
        if (this.motherboard != null) {
            this.motherboard.type = PartType.MOTHERBOARD;
            // Overwrites the part's own socket with the build's, which may be null; calling
            // setSocket afterwards or beforehand leaves both parts in step.
            this.motherboard.socket = this.socket;
        }
        return this;
    }

    public final PCBuild setCpu(Part cpu) {
        // The given Part object is changed in place, so a Part shared with another build is
        // retyped and gets this build's socket.
        this.cpu = cpu;
        if (this.cpu != null) {
            this.cpu.type = PartType.CPU;
            this.cpu.socket = this.socket;
        }
        return this;
    }

    public final PCBuild setMemory(Part memory) {
        // Passing null empties the slot; only non-null parts get their type stamped.
        this.memory = memory;
        if (this.memory != null) this.memory.type = PartType.MEMORY;
        return this;
    }

    public final PCBuild setVga(Part vga) {
        this.vga = vga;
        if (this.vga != null) this.vga.type = PartType.VGA;
        return this;
    }

    public final PCBuild setHddSsd1(Part hddSsd1) {
        // Both storage slots stamp HDD_SSD; the same sharing of one type holds for hsf, monitor,
        // mouseKeyboard and caseFan pairs.
        this.hddSsd1 = hddSsd1;
        if (this.hddSsd1 != null) this.hddSsd1.type = PartType.HDD_SSD;
        return this;
    }

    public final PCBuild setHddSsd2(Part hddSsd2) {
        this.hddSsd2 = hddSsd2;
        if (this.hddSsd2 != null) this.hddSsd2.type = PartType.HDD_SSD;
        return this;
    }

    public final PCBuild setPsu(Part psu) {
        this.psu = psu;
        if (this.psu != null) this.psu.type = PartType.PSU;
        return this;
    }

    public final PCBuild setCasing(Part casing) {
        this.casing = casing;
        if (this.casing != null) this.casing.type = PartType.CASE;
        return this;
    }

    public final PCBuild setHsf1(Part hsf1) {
        this.hsf1 = hsf1;
        if (this.hsf1 != null) this.hsf1.type = PartType.HSF;
        return this;
    }

    public final PCBuild setHsf2(Part hsf2) {
        this.hsf2 = hsf2;
        if (this.hsf2 != null) this.hsf2.type = PartType.HSF;
        return this;
    }

    public final PCBuild setOpticalDrive(Part opticalDrive) {
        this.opticalDrive = opticalDrive;
        if (this.opticalDrive != null) this.opticalDrive.type = PartType.OPTICAL_DRIVE;
        return this;
    }

    public final PCBuild setMonitor1(Part monitor1) {
        this.monitor1 = monitor1;
        if (this.monitor1 != null) this.monitor1.type = PartType.MONITOR;
        return this;
    }

    public final PCBuild setMonitor2(Part monitor2) {
        this.monitor2 = monitor2;
        if (this.monitor2 != null) this.monitor2.type = PartType.MONITOR;
        return this;
    }

    public final PCBuild setMouseKeyboard1(Part mouseKeyboard1) {
        this.mouseKeyboard1 = mouseKeyboard1;
        if (this.mouseKeyboard1 != null) this.mouseKeyboard1.type = PartType.MOUSE_KEYBOARD;
        return this;
    }

    public final PCBuild setMouseKeyboard2(Part mouseKeyboard2) {
        this.mouseKeyboard2 = mouseKeyboard2;
        if (this.mouseKeyboard2 != null) this.mouseKeyboard2.type = PartType.MOUSE_KEYBOARD;
        return this;
    }

    public final PCBuild setCaseFan1(Part caseFan1) {
        this.caseFan1 = caseFan1;
        if (this.caseFan1 != null) this.caseFan1.type = PartType.CASE_FAN;
        return this;
    }

    public final PCBuild setCaseFan2(Part caseFan2) {
        this.caseFan2 = caseFan2;
        if (this.caseFan2 != null) this.caseFan2.type = PartType.CASE_FAN;
        return this;
    }

    public final PCBuild setSpeaker(Part speaker) {
        this.speaker = speaker;
        if (this.speaker != null) this.speaker.type = PartType.SPEAKER;
        return this;
    }

    public final PCBuild setUpsStabilizer(Part upsStabilizer) {
        this.upsStabilizer = upsStabilizer;
        if (this.upsStabilizer != null) this.upsStabilizer.type = PartType.UPS_STABILIZER;
        return this;
    }

    public final PCBuild setHeadset(Part headset) {
        this.headset = headset;
        if (this.headset != null) this.headset.type = PartType.HEADSET;
        return this;
    }

    public final PCBuild setSoundCard(Part soundCard) {
        this.soundCard = soundCard;
        if (this.soundCard != null) this.soundCard.type = PartType.SOUND_CARD;
        return this;
    }

    public final PCBuild setThermalPaste(Part thermalPaste) {
        this.thermalPaste = thermalPaste;
        if (this.thermalPaste != null) this.thermalPaste.type = PartType.THERMAL_PASTE;
        return this;
    }
}
