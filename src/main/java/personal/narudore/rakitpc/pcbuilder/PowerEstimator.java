/*
 * Estimates how many watts a PC build draws by adding up a guessed figure for each filled slot and
 * then a fixed overhead. Each per-part helper lowercases the part's name and matches regular
 * expressions against it to pick a per-unit wattage, then multiplies that by the part's count. For
 * CPUs, the socket chooses the rule set first and the name chooses the figure within it. No fields
 * are kept and every pattern is compiled inside the call that uses it, so calls share no state.
 */
package personal.narudore.rakitpc.pcbuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and there is no instance state, so the class is used only through
 * estimateBuildWatts. The private helpers each take one Part and need its name to be non-null,
 * because every one of them reads the name without a null check.
 */
public final class PowerEstimator {

    /** Estimates the total power draw of the build in watts. */
    public static int estimateBuildWatts(PCBuild build) {
        // The running sum starts at zero, and each optional slot adds its helper's result. A null
        // slot adds nothing. The build itself must be non-null because its fields are read
        // directly.
        int watts = 0;

        if (build.cpu != null) {
            watts += cpuWatts(build.cpu);
        }
        if (build.motherboard != null) {
            watts += motherboardWatts(build.motherboard);
        }
        if (build.memory != null) {
            watts += memoryWatts(build.memory);
        }
        if (build.vga != null) {
            watts += gpuWatts(build.vga);
        }
        // Both storage slots use the same helper, so two identical drives in separate slots count
        // twice. Each slot's own count field then multiplies inside the helper.
        if (build.hddSsd1 != null) {
            watts += storageWatts(build.hddSsd1);
        }
        if (build.hddSsd2 != null) {
            watts += storageWatts(build.hddSsd2);
        }
        // Cooler slots go through coolerWatts, which prices air coolers as fans. Case-fan slots go
        // straight to fanWatts.
        if (build.hsf1 != null) {
            watts += coolerWatts(build.hsf1);
        }
        if (build.hsf2 != null) {
            watts += coolerWatts(build.hsf2);
        }
        if (build.caseFan1 != null) {
            watts += fanWatts(build.caseFan1);
        }
        if (build.caseFan2 != null) {
            watts += fanWatts(build.caseFan2);
        }
        if (build.opticalDrive != null) {
            watts += opticalDriveWatts(build.opticalDrive);
        }
        // The two peripheral slots are priced the same way. An accessory such as a plain mouse pad
        // can add 0 here.
        if (build.mouseKeyboard1 != null) {
            watts += peripheralWatts(build.mouseKeyboard1);
        }
        if (build.mouseKeyboard2 != null) {
            watts += peripheralWatts(build.mouseKeyboard2);
        }

        // The test is on the sum, not on whether any slot is filled. A build whose only part is a
        // storage bracket sums to 0 and gets no overhead. Example: a CPU at 81, a board at 60 and
        // memory at 4 sum to 145, which is returned as 195.
        if (watts > 0) {
            // Fixed overhead for a non-empty build.
            watts += 50;
        }

        return watts;
    }

    private static int motherboardWatts(Part motherboard) {
        // Matching runs on the lowercased name, so mixed-case spellings such as "Mini ITX" match
        // as well.
        String lower = motherboard.name.toLowerCase();
        // The form-factor word must follow a space or an opening parenthesis. "board (m-itx)" and
        // "b450 mini itx" match, but the word glued straight onto a preceding letter does not.
        final Pattern smallFormFactors = Pattern.compile("[( ](?:m-itx|mini itx)");
        final Matcher isSmallFormFactor = smallFormFactors.matcher(lower);
        // find() scans the whole name. A small board is 32 W per unit, so a count of 2 gives 64.
        if (isSmallFormFactor.find()) {
            return 32 * motherboard.count;
        }
        // Any other board, including one whose name has no form-factor text, is 60 W per unit.
        return 60 * motherboard.count;
    }

    /**
     * Returns a matcher that has not yet been run, so callers must call find() before reading
     * groups. On "core i5-4690k", group 1 is "5", group 2 is "4690" and group 3 is "k". Group 3 is
     * the empty string when no letters follow the model number.
     */
    private static Matcher matchCoreI(String name) {
        String lower = name.toLowerCase();
        // Either a hyphen or a space may separate the tier from the model, so "core i7 8700"
        // matches as well as "core i7-8700".
        final Pattern coreI = Pattern.compile("core i([0-9]+)[- ]([0-9]+)([a-z]*)");
        return coreI.matcher(lower);
    }

    private static int memoryWatts(Part memory) {
        // base is the per-module figure, and the method returns base times count.
        int base = 0;

        // A capacity of 0 means no " Ngb " token was found. Such modules get a flat 5 W without
        // the type being looked at.
        int capacity = memoryCapacityGb(memory);
        if (capacity == 0) {
            base = 5;
        } else {
            // The type arrives upper-cased, such as "DDR4". An empty string or any type other than
            // DDR3 and DDR4 falls to the default branch, which takes half the capacity, so 16 GB
            // gives 8.
            String type = memoryType(memory);
            switch (type) {
                case "DDR3":
                    // For DDR3, 1 GB gives 3, 2 or 4 GB give 4, and 8 GB gives 5. Any other size
                    // uses 10 W per whole 16 GB, so 16 gives 10 and 32 gives 20, while 12 gives 0
                    // because of integer division.
                    switch (capacity) {
                        case 1:
                            base = 3;
                            break;
                        case 2:
                        case 4:
                            base = 4;
                            break;
                        case 8:
                            base = 5;
                            break;
                        default:
                            base = (capacity / 16) * 10;
                            break;
                    }
                    break;
                case "DDR4":
                    // For DDR4, 4 GB gives 3 and 8 GB gives 4. Any other size takes the same
                    // 10-per-16-GB rule, so a 16 GB module is 10 W and a 2 GB one is 0.
                    switch (capacity) {
                        case 4:
                            base = 3;
                            break;
                        case 8:
                            base = 4;
                            break;
                        default:
                            base = (capacity / 16) * 10;
                            break;
                    }
                    break;
                default:
                    base = capacity / 2;
                    break;
            }
        }

        // Example: "memory ddr4 16gb 3200" with count 2 resolves to DDR4 and 16 GB, so it gives 10
        // × 2 = 20 W.
        return base * memory.count;
    }

    private static int memoryCapacityGb(Part memory) {
        String lower;
        // A null part returns 0 before the name is read, which memoryWatts treats as an unknown
        // capacity.
        if (memory != null) {
            lower = memory.name.toLowerCase();
        } else {
            return 0;
        }

        // The number must sit between spaces with "gb" attached directly to it. "2x8gb", "8 gb",
        // "8gb," or "8gb" at the very start of the name all fail and give 0.
        final Pattern capacityRegex = Pattern.compile(" ([0-9]+)gb ");
        final Matcher capacityMatch = capacityRegex.matcher(lower);
        if (capacityMatch.find()) {
            // Only the first matching token counts. parseInt throws NumberFormatException if the
            // digit run is too large for an int.
            return Integer.parseInt(capacityMatch.group(1));
        }

        return 0;
    }

    private static String memoryType(Part memory) {
        String memoryName = "";
        // A null part returns the empty string, the same result as a name with no recognised type.
        if (memory != null) {
            memoryName = memory.name.toUpperCase();
        } else {
            return "";
        }

        // Matching runs on the upper-cased name. The type must follow a space, comma or "(", so a
        // name that begins with "ddr4" has no such character before it and yields the empty
        // string. The digit is optional, so a bare "DDR" yields "DDR", which memoryWatts handles
        // like any unknown type.
        final Pattern memoryTypeRegex = Pattern.compile("[( ,](DDR[1-9]?)");
        final Matcher memoryTypeMatch = memoryTypeRegex.matcher(memoryName);
        if (memoryTypeMatch.find()) {
            // The first hit wins, so "RAM (DDR3, 8GB)" gives "DDR3".
            return memoryTypeMatch.group(1);
        }

        return "";
    }

    private static int storageWatts(Part storage) {
        final String name = storage.name.toLowerCase();
        // Any name containing "bracket" returns 0 before any drive test runs, whatever else the
        // name says.
        if (name.contains("bracket")) {
            return 0;
        }

        int base = 0;
        // Any occurrence of "ssd" takes the solid-state branch, so such names never reach the
        // spinning-disk tests below.
        final Pattern ssdRegex = Pattern.compile("(ssd)");
        final Matcher isSsd = ssdRegex.matcher(name);
        if (isSsd.find()) {
            // The greedy ".*" makes the last " N gb" or " Ngb" after "pci" the one captured. "ssd
            // pcie 256gb" gives 256 and so 15 W. 500 GB or more gives 24.
            final Pattern pciRegex = Pattern.compile("pci.* ([0-9]+) ?gb");
            final Matcher isPci = pciRegex.matcher(name);
            if (isPci.find()) {
                int capacity = Integer.parseInt(isPci.group(1));
                base = capacity < 500 ? 15 : 24;
            } else {
                // Without a PCI capacity, a literal "m.2" (the dot is escaped) gives 5 W, and any
                // other SSD gives 4 W. A name such as "ssd pcie 1tb" has no gb token, so it comes
                // here as well.
                final Pattern m2Regex = Pattern.compile("(m\\.2)");
                final Matcher isM2 = m2Regex.matcher(name);
                base = isM2.find() ? 5 : 4;
            }
        } else {
            // Hard disks are tried by interface in the fixed order SATA, IDE, SCSI, SAS. The first
            // interface word that is followed later by " N rpm" or " Nrpm" decides the figure, so
            // a name carrying both "sata" and an rpm figure never reaches the later tests.
            final Pattern sataRegex = Pattern.compile("sata.* ([0-9]+) ?rpm");
            final Matcher isHddSata = sataRegex.matcher(name);
            if (isHddSata.find()) {
                int rpm = Integer.parseInt(isHddSata.group(1));
                // SATA speeds: 5400 rpm gives 7, 7200 gives 11, 10000 gives 28, and any other
                // speed, such as 5900, gives 10. Example: "hdd sata 1tb 7200rpm" is 11 W.
                switch (rpm) {
                    case 5400:
                        base = 7;
                        break;
                    case 7200:
                        base = 11;
                        break;
                    case 10000:
                        base = 28;
                        break;
                    default:
                        base = 10;
                        break;
                }
            } else {
                // IDE: 7200 rpm gives 21 W and any other speed gives 20. The test looks for the
                // letters "ide" anywhere in the name, not for a whole word.
                final Pattern ideRegex = Pattern.compile("ide.* ([0-9]+) ?rpm");
                final Matcher isHddIde = ideRegex.matcher(name);
                if (isHddIde.find()) {
                    int rpm = Integer.parseInt(isHddIde.group(1));
                    base = (rpm == 7200) ? 21 : 20;
                } else {
                    // SCSI: 10000 rpm gives 33, 15000 gives 36, and any other speed gives 31.
                    final Pattern scsiRegex = Pattern.compile("scsi.* ([0-9]+) ?rpm");
                    final Matcher isHddScsi = scsiRegex.matcher(name);
                    if (isHddScsi.find()) {
                        int rpm = Integer.parseInt(isHddScsi.group(1));
                        switch (rpm) {
                            case 10000:
                                base = 33;
                                break;
                            case 15000:
                                base = 36;
                                break;
                            default:
                                base = 31;
                                break;
                        }
                    } else {
                        // SAS: 15000 rpm gives 18 and any other speed gives 13. Example: "hdd sas
                        // 600gb 15000rpm" with count 2 gives 36.
                        final Pattern sasRegex = Pattern.compile("sas.* ([0-9]+) ?rpm");
                        final Matcher isHddSas = sasRegex.matcher(name);
                        if (isHddSas.find()) {
                            int rpm = Integer.parseInt(isHddSas.group(1));
                            base = (rpm == 15000) ? 18 : 13;
                        } else {
                            // A non-SSD name with no interface word followed by an rpm figure,
                            // such as a drive listed only by capacity, gets 20 W.
                            base = 20;
                        }
                    }
                }
            }
        }

        return base * storage.count;
    }

    private static int peripheralWatts(Part part) {
        final String name = part.name.toLowerCase();
        // find() reports the leftmost accessory word in the name, so in "keycap set + mouse pad"
        // group 1 is "keycap". Names containing "artisan" are also treated as accessories.
        final Pattern accessoryRegex =
                Pattern.compile("(artisan|mouse pad|mousepad|mouse mat|mousemat|mouse surface|keycap)");
        final Matcher isAccessory = accessoryRegex.matcher(name);
        if (isAccessory.find()) {
            boolean isKeycap = isAccessory.group(1).equals("keycap");
            // A keycap is priced at nothing only when its price is strictly between 0 and 100000.
            // At 0, below 0, or at 100000 and above, it skips both returns and is priced like any
            // other peripheral below.
            if (isKeycap && part.price > 0 && part.price < 100000) {
                // Keycaps below the price limit draw no power.
                return 0;
            } else if (!isKeycap) {
                // The negative lookahead is tested before every character, and ^...$ makes the
                // match cover the whole name. So it succeeds only if no position starts one of the
                // "+ ... mat word" bundle forms and none starts "keycap". "mouse pad xl" passes
                // and returns 0. "wireless gaming mouse + mousepad" hits "+ mousepad", fails, and
                // goes on to be priced.
                final Pattern mousepadRegex = Pattern.compile(
                        "^(?:(?!\\+( .+) ?mouse pad|\\+ mousepad|\\+ mouse mat|\\+ mousemat|\\+ mouse surface|keycap).)+$");
                final Matcher hasMouseMat = mousepadRegex.matcher(name);
                if (hasMouseMat.find()) {
                    // A mouse pad that is not bundled with a peripheral draws no power.
                    return 0;
                }
            }
        }

        // The bundle and gaming markers are literal substrings with spaces on both sides. "gaming"
        // at the very start or end of the name, or a "+" without surrounding spaces, does not
        // count.
        final int count = part.count;
        final Pattern gamingRegex = Pattern.compile("( gaming )");
        final Matcher isGaming = gamingRegex.matcher(name);
        final Pattern plusRegex = Pattern.compile("( \\+ )");
        final Matcher isPlus = plusRegex.matcher(name);
        // base holds the bundle figure for a non-gaming name.
        int base = 4;
        // A " + " bundle is 6 W per unit when " gaming " appears, and 4 W otherwise. Example:
        // "wireless gaming mouse + mousepad" with count 1 gives 6.
        if (isPlus.find()) {
            return (isGaming.find() ? 6 : base) * count;
        } else {
            // A single item is 4 W when it is a gaming item and 2 W otherwise. A keycap that fell
            // through the price test lands here, usually at 2.
            return (isGaming.find() ? 4 : 2) * count;
        }
    }

    private static int opticalDriveWatts(Part part) {
        final int count = part.count;
        // Unlike the other helpers, this one matches on the name exactly as given. "w/ 25 W"
        // matches, but "W/ 25 w" does not. The escaped slash is a plain "/".
        final String name = part.name;
        final Pattern opticalRegex = Pattern.compile("w\\/ ([0-9]+) W");
        final Matcher match = opticalRegex.matcher(name);
        if (match.find()) {
            // An explicit figure in the name overrides the defaults, so "dvd-rw w/ 25 W" with
            // count 2 gives 50.
            return count * Integer.parseInt(match.group(1));
        }
        // Otherwise, "combo" in any letter case gives 33 W per drive, and any other drive gives 30
        // W.
        return (name.toLowerCase().contains("combo") ? 33 : 30) * count;
    }

    private static int coolerWatts(Part hsf) {
        final String name = hsf.name.toLowerCase();
        // "water" or "liquid" anywhere in the lowercased name gives a flat 15 W per unit, with no
        // size lookup.
        final Pattern aioRegex = Pattern.compile("(?:water|liquid)");
        final Matcher isAio = aioRegex.matcher(name);
        if (isAio.find()) {
            return hsf.count * 15;
        } else {
            // Air coolers are priced as fans, so the first size token in the cooler's name, such
            // as "120mm", sets the figure. A cooler with no size gets the fan default of 4 W per
            // unit.
            return fanWatts(hsf);
        }
    }

    private static int fanWatts(Part fan) {
        final int count = fan.count;
        final String name = fan.name.toLowerCase();
        // The size is two or three digits, an optional space, then "cm" or "mm". Only the first
        // such token in the name is used.
        final Pattern standardFanSizeRegex = Pattern.compile("([0-9]{2,3}) ?(cm|mm)");
        final Matcher hasFanSize = standardFanSizeRegex.matcher(name);
        int base = 4;
        if (hasFanSize.find()) {
            int fanSize = Integer.parseInt(hasFanSize.group(1));
            final String fanUnit = hasFanSize.group(2);
            // Centimetres are scaled to millimetres, so "12cm" and "12 cm" become 120 and land on
            // the same case as "120mm".
            if (fanUnit.equals("cm")) {
                fanSize *= 10;
            }
            // Only sizes in this table change base: 60 gives 2, 80 gives 3, 92, 120 and 140 give
            // 4, 200 gives 5, and 250 gives 7. Any other size, such as 180, keeps the default of
            // 4, as does a name with no size at all.
            switch (fanSize) {
                case 60:
                    base = 2;
                    break;
                case 80:
                    base = 3;
                    break;
                case 92:
                case 120:
                case 140:
                    base = 4;
                    break;
                case 200:
                    base = 5;
                    break;
                case 250:
                    base = 7;
                    break;
                default:
                    break;
            }
        }

        // Example: "case fan 200mm" with count 3 gives 5 × 3 = 15.
        return base * count;
    }

    private static int cpuWatts(Part cpu) {
        // base is the per-unit figure chosen by socket and name, and it is multiplied by count at
        // the end. The switch reads cpu.socket directly, so a null socket throws
        // NullPointerException before any name test runs.
        int base = 0;
        final String name = cpu.name.toLowerCase();
        // Each socket case sets base on every path and leaves with break, so control never runs
        // into the next case label. Within a socket, the name patterns are tried in a fixed order,
        // and the first that matches decides the figure.
        switch (cpu.socket) {
            case LGA_1150:
                // Worked case for this socket: "core i5-4690k" gives tier 5, model 4690 and suffix
                // "k", which yields 81. "core i5-4670k" yields 78.
                Matcher match = matchCoreI(name);
                if (match.find()) {
                    final int tier = Integer.parseInt(match.group(1));
                    final int model = Integer.parseInt(match.group(2));
                    final String suffix = match.group(3) == null ? "" : match.group(3);
                    switch (tier) {
                        case 3:
                            // Tier 3: a "t" or "te" suffix gives 33, and anything else gives 50.
                            switch (suffix) {
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 50;
                                    break;
                            }
                            break;
                        case 5:
                            switch (suffix) {
                                case "t":
                                case "te":
                                    // For low-power i5 parts, the model number splits the figure.
                                    // 4670t and above give 42, while lower ones such as 4570t give
                                    // 33.
                                    base = model >= 4670 ? 42 : 33;
                                    break;
                                case "k":
                                    base = model == 4690 ? 81 : 78;
                                    break;
                                case "s":
                                case "r":
                                    base = 60;
                                    break;
                                default:
                                    base = 78;
                                    break;
                            }
                            break;
                        case 7:
                            switch (suffix) {
                                case "t":
                                case "te":
                                    // For low-power i7 parts, the model's last digit decides.
                                    // "core i7-4785t" ends in 5 and gets 33, while "core i7-4770t"
                                    // gets 42.
                                    if (model % 10 == 5) {
                                        base = 33;
                                    } else {
                                        base = 42;
                                    }
                                    break;
                                case "s":
                                case "r":
                                    base = 60;
                                    break;
                                // "k" shares the default, so an unlocked part, no suffix, or any
                                // unlisted suffix all give 78.
                                case "k":
                                default:
                                    base = 78;
                                    break;
                            }
                            break;
                        default:
                            // Tiers other than 3, 5 and 7 take 78 on this socket.
                            base = 78;
                            break;
                    }
                } else {
                    // Without a Core i pattern, any digit run followed by "t" marks a low-power
                    // part. "pentium g3240t" gives 33, and "pentium g3258" gives 49.
                    final Pattern tRegex = Pattern.compile("[0-9]+t");
                    final Matcher isLowPower = tRegex.matcher(name);
                    if (isLowPower.find()) {
                        base = 33;
                    } else {
                        base = 49;
                    }
                }
                break;
            case FM1:
                // All parts on this socket get a flat 92 W.
                base = 92;
                break;
            case FM2:
                // The first run of letter, digits, separator, digits supplies the brand letter,
                // tier, model and suffix. "a10-7860k apu" gives "a", 10, 7860 and "k".
                final Pattern acceleratedProcessorRegex = Pattern.compile("([a-z])([0-9]+)[- ]([0-9]+)([a-z]*)");
                final Matcher accelProcMatch = acceleratedProcessorRegex.matcher(name);
                if (accelProcMatch.find()) {
                    final String brand = accelProcMatch.group(1);
                    final int tier = Integer.parseInt(accelProcMatch.group(2));
                    final int model = Integer.parseInt(accelProcMatch.group(3));
                    final String suffix = accelProcMatch.group(4) == null ? "" : accelProcMatch.group(4);
                    switch (brand) {
                        case "a":
                            switch (suffix) {
                                case "k":
                                    // Unlocked A-series: tier 8 with model 5600 gives 92. Tiers
                                    // below 8, or exactly tier 10 with model 7860, give 60, since
                                    // && binds tighter than ||. Everything else, such as
                                    // a10-7850k, gives 88.
                                    if (tier == 8 && model == 5600) {
                                        base = 92;
                                    } else if (tier < 8 || tier == 10 && model == 7860) {
                                        base = 60;
                                    } else {
                                        base = 88;
                                    }
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        case "x":
                            switch (suffix) {
                                case "k":
                                    // Unlocked X-brand: model 750 gives 92, model 760 gives 60 (so
                                    // "x4 760k" is 60), and any other model gives 88.
                                    if (model == 750) {
                                        base = 92;
                                    } else if (model == 760) {
                                        base = 60;
                                    } else {
                                        base = 88;
                                    }
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        default:
                            // Other brand letters get 60, and so do non-"k" suffixes for A and X
                            // and names with no such run at all.
                            base = 60;
                            break;
                    }
                } else {
                    base = 60;
                }
                break;
            case AM1:
                // All parts on this socket get a flat 23 W.
                base = 23;
                break;
            case AM2:
                // "sempron" is tested first, so such names get 42 even if they also carry other
                // series text.
                if (name.contains("sempron")) {
                    base = 42;
                    break;
                } else {
                    // Athlon X2 model 6500 and above gives 88, exactly 3250 gives 21, and any
                    // other model, such as 5000, gives 42.
                    final Pattern athlonx2Regex = Pattern.compile("athlon x2 ([0-9]+)");
                    final Matcher athlonx2Match = athlonx2Regex.matcher(name);
                    if (athlonx2Match.find()) {
                        final int tier = Integer.parseInt(athlonx2Match.group(1));
                        if (tier >= 6500) {
                            base = 88;
                        } else if (tier == 3250) {
                            base = 21;
                        } else {
                            base = 42;
                        }
                    } else {
                        // Phenom X3 with suffix "e" gives 60, and any other suffix gives 88. AM2
                        // names that match none of the three tests get 42.
                        final Pattern phenomx3Regex = Pattern.compile("phenom x3 [0-9]+([a-z]*)");
                        final Matcher phenomx3Match = phenomx3Regex.matcher(name);
                        if (phenomx3Match.find()) {
                            final String suffix = phenomx3Match.group(1) == null ? "" : phenomx3Match.group(1);
                            switch (suffix) {
                                case "e":
                                    base = 60;
                                    break;
                                default:
                                    base = 88;
                                    break;
                            }
                        } else {
                            base = 42;
                        }
                    }
                }
                break;
            case AM3:
                if (name.contains("sempron")) {
                    base = 42;
                    break;
                } else {
                    // Any "phenom" name gets 74, whatever its model. This test runs before the
                    // Athlon and FX patterns.
                    if (name.contains("phenom")) {
                        base = 74;
                        break;
                    } else {
                        // Only x2 and x3 match here. "athlon ii x2 250u" gives 23, "athlon ii x2
                        // 250" gives 60, and any x3 gives 88. An x4 name fails this test and goes
                        // on to the FX test, and then to 42.
                        final Pattern athlonRegex = Pattern.compile("athlon ii x([23]) [0-9]+([a-z]*)");
                        final Matcher athlonMatch = athlonRegex.matcher(name);
                        if (athlonMatch.find()) {
                            final int cores = Integer.parseInt(athlonMatch.group(1));
                            if (cores == 2) {
                                final String suffix = athlonMatch.group(2);
                                switch (suffix == null ? "" : suffix) {
                                    case "u":
                                        base = 23;
                                        break;
                                    default:
                                        base = 60;
                                        break;
                                }
                            } else {
                                base = 88;
                            }
                            break;
                        } else {
                            // FX rules: 9370 and above give 202, so "fx-9590" is 202. From 6200 to
                            // 9369, the four listed models or an "e" suffix give 88, so "fx-8320e"
                            // is 88, and the rest give 115, so "fx-8350" is 115. Below 6200, 4130
                            // and 4170 give 115 and others, such as 4300, give 88.
                            final Pattern amdFxRegex = Pattern.compile("fx[ -]([0-9]+)([a-z]*)");
                            Matcher amdFxMatcher = amdFxRegex.matcher(name);
                            if (amdFxMatcher.find()) {
                                final int model = Integer.parseInt(amdFxMatcher.group(1));
                                final String suffix = amdFxMatcher.group(2) == null ? "" : amdFxMatcher.group(2);
                                if (model >= 9370) {
                                    base = 202;
                                } else if (model >= 6200) {
                                    if (model == 8140 || model == 8300 || model == 6300 || model == 8100
                                            || suffix.equals("e")) {
                                        base = 88;
                                    } else {
                                        base = 115;
                                    }
                                } else if (model == 4130 || model == 4170) {
                                    base = 115;
                                } else {
                                    base = 88;
                                }
                            } else {
                                base = 42;
                            }
                            break;
                        }
                    }
                }
            case AM4:
                // The name needs "ryzen", a series number, a space and the model. "ryzen 7 3700x"
                // gives 97, "ryzen 5 2600x" gives 88, and "ryzen 5 3600" or "ryzen 5 1500x" give
                // 60.
                final Pattern ryzenRegex = Pattern.compile("ryzen [0-9]+ ([0-9]+)([a-z]*)");
                final Matcher ryzenMatcher = ryzenRegex.matcher(name);
                if (ryzenMatcher.find()) {
                    final int model = Integer.parseInt(ryzenMatcher.group(1));
                    final String suffix = ryzenMatcher.group(2) == null ? "" : ryzenMatcher.group(2);
                    // The inner breaks leave the switch at once. Every other path, including a
                    // failed match or a non-"x" suffix, reaches the shared 60 below.
                    if (model >= 3700 && suffix.equals("x")) {
                        base = 97;
                        break;
                    } else if (model >= 1600 && suffix.equals("x")) {
                        base = 88;
                        break;
                    }
                }
                base = 60;
                break;
            case TR4:
                final Pattern trRegex = Pattern.compile("threadripper ([0-9]+)([a-z]*)");
                final Matcher trMatch = trRegex.matcher(name);
                if (trMatch.find()) {
                    final int model = Integer.parseInt(trMatch.group(1));
                    final String suffix = trMatch.group(2) == null ? "" : trMatch.group(2);
                    // Only a model of 2900 or more with suffix "wx" gets 230, so "threadripper
                    // 2990wx" is 230. "threadripper 1950x", "2920x" or a failed match all get 165.
                    if (model >= 2900 && suffix.equals("wx")) {
                        base = 230;
                        break;
                    }
                }
                base = 165;
                break;
            case SWRX8:
            case STRX4:
                // Both sockets get a flat 258 W.
                base = 258;
                break;
            case LGA_1151:
                // This matcher variable stays in scope for the later socket cases too, because
                // they share one switch block. Example: "core i5-8600k" gives 87, "core i5-7600k"
                // gives 84, "core i7-8700k" gives 88, and "core i7-7700k" gives 84.
                Matcher coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    final int tier = Integer.parseInt(coreIMatcher.group(1));
                    final int model = Integer.parseInt(coreIMatcher.group(2));
                    final String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    switch (tier) {
                        case 3:
                            // Tier 3 on this socket: "t" or "te" gives 33, "e" gives 50, "k" gives
                            // 55, and any other suffix gives 47.
                            switch (suffix) {
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                case "e":
                                    base = 50;
                                    break;
                                case "k":
                                    base = 55;
                                    break;
                                default:
                                    base = 47;
                                    break;
                            }
                            break;
                        case 5:
                            switch (suffix) {
                                case "k":
                                    base = model >= 8600 ? 87 : 84;
                                    break;
                                // Tier 5 lists only "t" as a low-power suffix here, so "te" takes
                                // the default of 60.
                                case "t":
                                    base = 33;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        case 7:
                            switch (suffix) {
                                case "k":
                                    base = model >= 8000 ? 88 : 84;
                                    break;
                                case "x":
                                    // For "x" parts, models from 7800 up give 129, model 7740
                                    // gives 103, and any other model below 7800 also gives 129.
                                    base = model >= 7800 ? 129 : model == 7740 ? 103 : 129;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        case 9:
                            switch (suffix) {
                                // Tier 9: "k" gives 88, and every other suffix, including none,
                                // gives 152.
                                case "k":
                                    base = 88;
                                    break;
                                default:
                                    base = 152;
                                    break;
                            }
                            break;
                        default:
                            base = 60;
                            break;
                    }
                } else {
                    // The non-Core fallback checks the low-power "t" first, so "g4560t" gives 33.
                    // "pentium g4560" and any name containing g4400 give 50, and other names, such
                    // as "celeron g3930", give 47.
                    final Pattern tRegex = Pattern.compile("[0-9]+t");
                    final Matcher isLowPower = tRegex.matcher(name);
                    if (isLowPower.find()) {
                        base = 33;
                    } else {
                        if (name.contains("g4560") || name.contains("g4400")) {
                            base = 50;
                        } else {
                            base = 47;
                        }
                    }
                }
                break;
            case LGA_1155:
                // coreIMatcher was declared in an earlier case. Java lets later cases in the same
                // switch block use it, but it is not definitely assigned there, so each of these
                // cases assigns it before calling find().
                coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    final int tier = Integer.parseInt(coreIMatcher.group(1));
                    final int model = Integer.parseInt(coreIMatcher.group(2));
                    final String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    switch (tier) {
                        case 3:
                            // Tier 3 here tests only an exact "t", so "te" goes on to the model
                            // check. "core i3-2120" is below 3210 and gives 60, while "core
                            // i3-3220" gives 51.
                            if (suffix.equals("t")) {
                                base = 33;
                            } else if (model < 3210) {
                                base = 60;
                            } else {
                                base = 51;
                            }
                            break;
                        case 5:
                            switch (suffix) {
                                case "s":
                                    base = 60;
                                    break;
                                case "t":
                                    // Tier 5: "core i5-3570t" gives 42 and other "t" parts give
                                    // 33. "s" gives 60, "p" gives 64, and any other suffix,
                                    // including "k" and none, gives 71. Tiers other than 3 and 5
                                    // get 60.
                                    base = model == 3570 ? 42 : 33;
                                    break;
                                case "p":
                                    base = 64;
                                    break;
                                default:
                                    base = 71;
                                    break;
                            }
                            break;
                        default:
                            base = 60;
                            break;
                    }
                } else {
                    // Processors named by a "g" model number instead of a Core i tier.
                    final Pattern gSeriesRegex = Pattern.compile("g([0-9]+)([a-z]*)");
                    final Matcher gSeriesMatch = gSeriesRegex.matcher(name);
                    if (gSeriesMatch.find()) {
                        final String suffix = gSeriesMatch.group(2) == null ? "" : gSeriesMatch.group(2);
                        // contains("t") covers both "t" and "te". The first "g" followed by digits
                        // is used, so "pentium g2030t" gives 33, "g640" is below 1610 and gives
                        // 60, and "g2030" gives 51. Names with no such run get 60.
                        if (suffix.contains("t")) {
                            base = 33;
                        } else if (Integer.parseInt(gSeriesMatch.group(1)) < 1610) {
                            base = 60;
                        } else {
                            base = 51;
                        }
                    } else {
                        base = 60;
                    }
                }
                break;
            case LGA_2011V3:
                coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    final int tier = Integer.parseInt(coreIMatcher.group(1));
                    final int model = Integer.parseInt(coreIMatcher.group(2));
                    final String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    // The tier-3 table matches the one used for LGA_1151. Tier 5 here gives 84 for
                    // "k", 33 for "t" and 60 otherwise.
                    switch (tier) {
                        case 3:
                            switch (suffix) {
                                case "e":
                                    base = 50;
                                    break;
                                case "k":
                                    base = 55;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 47;
                                    break;
                            }
                            break;
                        case 5:
                            switch (suffix) {
                                case "k":
                                    base = 84;
                                    break;
                                case "t":
                                    base = 33;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        case 7:
                            switch (suffix) {
                                case "k":
                                    base = 84;
                                    break;
                                case "x":
                                    // For "x" parts on this socket, 7800 and above give 129, and
                                    // every lower model gives 103.
                                    base = model >= 7800 ? 129 : 103;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        default:
                            base = 60;
                            break;
                    }
                } else {
                    // Without a Core i match, this socket uses the same fallback as LGA_1151: a
                    // "t" part gives 33, g4560 or g4400 gives 50, and anything else gives 47.
                    final Pattern tRegex = Pattern.compile("[0-9]+t");
                    final Matcher isLowPower = tRegex.matcher(name);
                    if (isLowPower.find()) {
                        base = 33;
                    } else {
                        if (name.contains("g4560") || name.contains("g4400")) {
                            base = 50;
                        } else {
                            base = 47;
                        }
                    }
                }
                break;
            case LGA_2066:
                coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    final int tier = Integer.parseInt(coreIMatcher.group(1));
                    final int model = Integer.parseInt(coreIMatcher.group(2));
                    final String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    // Both limits must hold. "core i7-7740x" and "core i5-7640x" give 103, but
                    // "core i7-7820x" is above 7740, so it falls to the tier switch, where tier 7
                    // takes the default of 129.
                    if (tier <= 7 && model <= 7740) {
                        base = 103;
                    } else {
                        switch (tier) {
                            case 9:
                                // Tier 9: "k" gives 87 and "xe" gives 152, so "core i9-7980xe" is
                                // 152. For "x", models 7900 and 7920 give 129 and other models
                                // give 152. Any other suffix gives 129.
                                switch (suffix) {
                                    case "k":
                                        base = 87;
                                        break;
                                    case "xe":
                                        base = 152;
                                        break;
                                    case "x":
                                        base =
                                                model == 7900 || model == 7920
                                                        ? 129
                                                        : 152;
                                        break;
                                    default:
                                        base = 129;
                                        break;
                                }
                                break;
                            default:
                                base = 129;
                                break;
                        }
                    }
                } else {
                    base = 129;
                }
                break;
            case LGA_1200:
                coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    int tier = Integer.parseInt(coreIMatcher.group(1));
                    String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    // On this socket only tier and suffix decide the figure, and the model number
                    // is not read. "core i9-10900k" gives 115, and an i9 with "x" gives 152.
                    switch (tier) {
                        case 3:
                            switch (suffix) {
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 58;
                                    break;
                            }
                            break;
                        case 5:
                        case 7:
                            // Tiers 5 and 7 share one table: "k" or "kf" gives 115, "t" or "te"
                            // gives 33, and any other suffix gives 60.
                            switch (suffix) {
                                case "k":
                                case "kf":
                                    base = 115;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        case 9:
                            switch (suffix) {
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                case "k":
                                case "kf":
                                    base = 115;
                                    break;
                                case "x":
                                    base = 152;
                                    break;
                                default:
                                    base = 60;
                                    break;
                            }
                            break;
                        default:
                            base = 60;
                            break;
                    }
                } else {
                    base = 60;
                }
                break;
            case LGA_1700:
                coreIMatcher = matchCoreI(name);
                if (coreIMatcher.find()) {
                    int tier = Integer.parseInt(coreIMatcher.group(1));
                    String suffix = coreIMatcher.group(3) == null ? "" : coreIMatcher.group(3);
                    // Example: "core i5-12600k" gives 135, "core i3-12100" gives 70, "core
                    // i9-12900t" gives 38, and "core i9-12900" gives 171. Names with no Core i
                    // pattern get 65.
                    switch (tier) {
                        case 3:
                        case 5:
                            switch (suffix) {
                                case "k":
                                case "kf":
                                    base = 135;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 70;
                                    break;
                            }
                            break;
                        case 7:
                            switch (suffix) {
                                case "k":
                                case "kf":
                                    base = 171;
                                    break;
                                case "t":
                                case "te":
                                    base = 33;
                                    break;
                                default:
                                    base = 82;
                                    break;
                            }
                            break;
                        case 9:
                            switch (suffix) {
                                case "k":
                                case "kf":
                                    base = 219;
                                    break;
                                case "t":
                                case "te":
                                    base = 38;
                                    break;
                                default:
                                    base = 171;
                                    break;
                            }
                            break;
                        default:
                            base = 70;
                            break;
                    }
                } else {
                    base = 65;
                }
                break;
            default:
                // Sockets that have no case of their own get 60 W.
                base = 60;
                break;
        }

        // The per-unit figure is scaled by count, so two "core i5-4690k" parts on LGA_1150 give
        // 162.
        return base * cpu.count;
    }

    private static int gpuWatts(Part gpu) {
        final int count = gpu.count;
        final String name = gpu.name.toLowerCase();
        int base = 0;
        // This test runs before the vendor split, so any name containing "titan xp" returns 255
        // per card, even without "geforce" or "quadro".
        if (name.contains("titan xp")) {
            return 255 * count;
        }
        // Names with "geforce" or "quadro" take the first branch. Every other name goes to the
        // Radeon and FirePro branch at the end, where neither of those words is looked at.
        final Pattern geforceQuadroRegex = Pattern.compile("(?:geforce|quadro)");
        final Matcher geforceQuadroMatcher = geforceQuadroRegex.matcher(name);
        if (geforceQuadroMatcher.find()) {
            // Order matters here: "gtx titan" is contained in both longer names, so the Z and X
            // variants are tested first. Any other "gtx titan" name then gets 255.
            if (name.contains("gtx titan z")) {
                base = 470;
            } else if (name.contains("gtx titan x")) {
                base = 262;
            } else if (name.contains("gtx titan")) {
                base = 255;
            } else {
                // The space after the number is required, while the token after it may be empty.
                // "geforce gtx 1050 ti 4gb" gives brand "gtx", tier 1050 and suffix "ti".
                // "gt[sx]?" also accepts "gts" and a plain "gt".
                Matcher match =
                        Pattern.compile("(gt[sx]?) ([0-9]+) ([a-z0-9]*)").matcher(name);
                if (match.find()) {
                    final String brand = match.group(1);
                    final int tier = Integer.parseInt(match.group(2));
                    final String suffix = match.group(3) == null ? "" : match.group(3);
                    if (brand.equals("gtx")) {
                        // Only a suffix token that is exactly "ti" selects the Ti table. "geforce
                        // gtx 1060 6gb" has suffix "6gb", so it uses the other table and gives
                        // 123.
                        if (suffix.equals("ti")) {
                            switch (tier) {
                                case 1050:
                                    base = 77;
                                    break;
                                case 1660:
                                    base = 123;
                                    break;
                                case 760:
                                    base = 174;
                                    break;
                                case 750:
                                    base = 61;
                                    break;
                                case 980:
                                case 780:
                                case 1080:
                                    base = 255;
                                    break;
                                default:
                                    // Unlisted Ti tiers get 200.
                                    base = 200;
                                    break;
                            }
                        } else {
                            switch (tier) {
                                case 750:
                                    base = 56;
                                    break;
                                case 770:
                                    base = 226;
                                    break;
                                case 950:
                                    base = 92;
                                    break;
                                case 960:
                                case 1060:
                                    base = 123;
                                    break;
                                case 980:
                                    base = 166;
                                    break;
                                case 1050:
                                    base = 75;
                                    break;
                                case 1070:
                                    base = 153;
                                    break;
                                case 1080:
                                    base = 184;
                                    break;
                                case 1650:
                                    base = 77;
                                    break;
                                case 1660:
                                    base = 120;
                                    break;
                                default:
                                    // Unlisted non-Ti GTX tiers also get 200.
                                    base = 200;
                                    break;
                            }
                        }
                    } else if (brand.equals("gts")) {
                        // Any GTS tier gets a flat 88.
                        base = 88;
                    } else {
                        switch (tier) {
                            case 210:
                                base = 23;
                                break;
                            case 610:
                                base = 26;
                                break;
                            case 630:
                                base = 39;
                                break;
                            case 710:
                                base = 20;
                                break;
                            case 730:
                                // For tier 730, "ddr5" is tested before the bus width, so a name
                                // carrying both "ddr5" and "128bit" gets 39. A 730 with neither
                                // gets 24.
                                if (name.contains("ddr5")) {
                                    base = 39;
                                } else if (name.contains("128bit") || name.contains("128 bit")) {
                                    base = 50;
                                } else {
                                    base = 24;
                                }
                                break;
                            case 740:
                                base = 56;
                                break;
                            default:
                                // Unlisted plain GT tiers get 60.
                                base = 60;
                                break;
                        }
                    }
                } else {
                    // This is reached only when the GT pattern fails, and it also needs a space
                    // after the number. "geforce rtx 2070 super" gives 220, and "geforce rtx 3080
                    // ti" gives 347. A name like "quadro rtx 5000 16gb" also lands here, where
                    // tier 5000 gives 220.
                    Matcher rtx = Pattern.compile("rtx ([0-9]+) ([a-z0-9]*)").matcher(name);
                    if (rtx.find()) {
                        final int tier = Integer.parseInt(rtx.group(1));
                        final String suffix = rtx.group(2) == null ? "" : rtx.group(2);
                        switch (tier) {
                            case 2060:
                                base = 164;
                                break;
                            case 2070:
                                // Suffix comparisons are exact, so for tier 2070 only "super"
                                // gives 220 and any other token gives 179.
                                base = suffix.equals("super") ? 220 : 179;
                                break;
                            case 2080:
                                if (suffix.equals("ti") || suffix.equals("super")) {
                                    base = 255;
                                } else {
                                    base = 220;
                                }
                                break;
                            case 3060:
                                base = 204;
                                break;
                            case 3070:
                                base = suffix.equals("ti") ? 327 : 225;
                                break;
                            case 3080:
                                base = suffix.equals("ti") ? 347 : 327;
                                break;
                            case 3090:
                                base = 357;
                                break;
                            case 5000:
                                base = 220;
                                break;
                            case 6000:
                                base = 235;
                                break;
                            default:
                                // Unlisted RTX tiers get 255.
                                base = 255;
                                break;
                        }
                    } else {
                        // This test is only reached by names that also contain "geforce" or
                        // "quadro". The model is letters, digits, then letters, so "tesla k80"
                        // captures "k80" and gives 300. Unlisted models get 255.
                        final Pattern teslaRegex = Pattern.compile("tesla ([a-z]*[0-9]+[a-z]*)");
                        final Matcher teslaMatch = teslaRegex.matcher(name);
                        if (teslaMatch.find()) {
                            final String model = teslaMatch.group(1);
                            switch (model) {
                                case "k20c":
                                    base = 225;
                                    break;
                                case "k40c":
                                    base = 235;
                                    break;
                                case "k40m":
                                    base = 235;
                                    break;
                                case "k80":
                                    base = 300;
                                    break;
                                case "k80m":
                                    base = 300;
                                    break;
                                case "m10":
                                    base = 225;
                                    break;
                                case "m40":
                                    base = 250;
                                    break;
                                case "m4":
                                    base = 75;
                                    break;
                                case "m60":
                                    base = 300;
                                    break;
                                default:
                                    base = 255;
                                    break;
                            }
                        } else {
                            // "[a-z ]*" lets words sit between "quadro" and the model. "quadro
                            // k2200 4gb" captures "k2200" and gives 60, and "quadro nvs 510"
                            // captures "510".
                            Matcher match2 =
                                    Pattern.compile("quadro[a-z ]* ([a-z]*[0-9]+[a-z]*)").matcher(name);
                            if (match2.find()) {
                                final String model = match2.group(1);
                                // Any name containing "nvs" uses the NVS table: 510 gives 32, 810
                                // gives 62, and any other model gives 18.
                                if (name.contains("nvs")) {
                                    switch (model) {
                                        case "510":
                                            base = 32;
                                            break;
                                        case "810":
                                            base = 62;
                                            break;
                                        default:
                                            base = 18;
                                            break;
                                    }
                                } else {
                                    switch (model) {
                                        case "k620":
                                            base = 41;
                                            break;
                                        case "k420":
                                            base = 41;
                                            break;
                                        case "k1200":
                                            base = 45;
                                            break;
                                        case "k2200":
                                            base = 60;
                                            break;
                                        case "k4200":
                                            base = 100;
                                            break;
                                        case "k5200":
                                            base = 154;
                                            break;
                                        case "k5000":
                                            base = 125;
                                            break;
                                        case "k6000":
                                            base = 230;
                                            break;
                                        case "m5000":
                                            base = 154;
                                            break;
                                        case "m4000":
                                            base = 123;
                                            break;
                                        case "m6000":
                                            base = 255;
                                            break;
                                        case "m2000":
                                            base = 70;
                                            break;
                                        case "6000":
                                            base = 209;
                                            break;
                                        case "7000":
                                            base = 204;
                                            break;
                                        default:
                                            // Unlisted Quadro models get 18, the same as unlisted
                                            // NVS models.
                                            base = 18;
                                            break;
                                    }
                                }
                            } else {
                                // A GeForce or Quadro name that matches none of the patterns above
                                // gets 255.
                                base = 255;
                            }
                        }
                    }
                }
            }
        } else {
            // The spaces between the groups are optional, and group 3 takes the whole rest of the
            // name. "radeon rx 580 8gb" gives prefix "rx", model "580" and rest "8gb", which
            // yields 189.
            final Pattern amd = Pattern.compile("(?:sapphire|radeon) ([a-z0-9]+) ?([0-9a-z]*) ?(.*|$)");
            final Matcher amdRx = amd.matcher(name);
            if (amdRx.find()) {
                String prefix = amdRx.group(1);
                String model = amdRx.group(2);
                String suffix = amdRx.group(3) == null ? "" : amdRx.group(3);
                // Comparisons against the rest of the name use all of it, so "radeon rx 5700 xt"
                // gives 230 because its rest is exactly "xt".
                switch (prefix) {
                    case "rx":
                        switch (model) {
                            case "480":
                                base = 153;
                                break;
                            case "5500":
                                base = 133;
                                break;
                            case "460":
                                base = 77;
                                break;
                            case "470":
                                base = 102;
                                break;
                            case "550":
                                base = 67;
                                break;
                            case "560":
                                base = 77;
                                break;
                            case "5600":
                                base = 153;
                                break;
                            case "570":
                                base = 123;
                                break;
                            case "5700":
                                base = suffix.equals("xt") ? 230 : 184;
                                break;
                            case "580":
                                base = 189;
                                break;
                            case "5800":
                            case "5900":
                                base = suffix.equals("xt") ? 306 : 255;
                                break;
                            case "590":
                                base = 179;
                                break;
                            // For Vega cards the number lands in the rest of the name. "radeon rx
                            // vega 64 liquid" gives 355, "vega 64" alone gives 301, "vega 56"
                            // gives 215, and other Vega names give 237.
                            case "vega":
                                if (suffix.startsWith("64")) {
                                    base = suffix.contains("liquid") ? 355 : 301;
                                } else if (suffix.startsWith("56")) {
                                    base = 215;
                                } else {
                                    base = 237;
                                }
                                break;
                            case "vii":
                                base = 301;
                                break;
                            default:
                                // Unlisted RX models get 150.
                                base = 150;
                                break;
                        }
                        break;
                    case "hd":
                        switch (model) {
                            case "7730":
                                base = 47;
                                break;
                            case "6570":
                                base = 39;
                                break;
                            case "5450":
                                base = 10;
                                break;
                            default:
                                // Unlisted HD models get 120.
                                base = 120;
                                break;
                        }
                        break;
                    case "r5":
                        // Every R5 model gets a flat 19.
                        base = 19;
                        break;
                    case "r7":
                        switch (model) {
                            case "230":
                                base = 19;
                                break;
                            case "240":
                                base = 30;
                                break;
                            case "250":
                                base = 62;
                                break;
                            case "360":
                                base = 103;
                                break;
                            case "370":
                                base = 113;
                                break;
                            default:
                                // Unlisted R7 models get 100.
                                base = 100;
                                break;
                        }
                        break;
                    case "r9":
                        switch (model) {
                            case "nano":
                                base = 199;
                                break;
                            case "fury x":
                                base = 279;
                                break;
                            case "fury":
                                // The model holds no space, so "fury x" arrives as "fury" with
                                // the rest of the name starting with "x".
                                base = suffix.equals("x") || suffix.startsWith("x ") ? 279 : 274;
                                break;
                            case "390x":
                                // Example: "radeon r9 390x 8gb" captures model "390x" and gives
                                // 264. Unlisted R9 models get 250.
                                base = 264;
                                break;
                            case "390":
                                base = 245;
                                break;
                            case "380x":
                                base = 210;
                                break;
                            case "380":
                                base = 200;
                                break;
                            case "285":
                                base = 194;
                                break;
                            default:
                                base = 250;
                                break;
                        }
                        break;
                    case "pro":
                        // "radeon pro wx7100" captures model "wx7100", and "radeon pro wx 7100"
                        // captures model "wx" with rest "7100". Both give 130, while other WX or
                        // Pro models give 200.
                        switch (model) {
                            case "wx7100":
                                base = 130;
                                break;
                            case "wx":
                                base = suffix.contains("7100") ? 130 : 200;
                                break;
                            default:
                                base = 200;
                                break;
                        }
                        break;
                    default:
                        // Prefixes that are not listed above get 150.
                        base = 150;
                        break;
                }
            } else {
                // This test is reached only when no "sapphire" or "radeon" pattern matched.
                // "firepro w7100 8gb" captures "w7100" and gives 154.
                final Pattern firepro = Pattern.compile("firepro ([a-z0-9]+)(.*)");
                final Matcher fireproRx = firepro.matcher(name);
                if (fireproRx.find()) {
                    String model = fireproRx.group(1);
                    String suffix = fireproRx.group(2) == null ? "" : fireproRx.group(2);
                    switch (model) {
                        case "2270":
                            // For model 2270, the rest of the name decides: " 1gb" gives 17, and
                            // anything else gives 15. The s400 case below gives 0.
                            base = suffix.contains("1gb") ? 17 : 15;
                            break;
                        case "s4000x":
                            base = 45;
                            break;
                        case "s400":
                            base = 0;
                            break;
                        case "2460":
                            base = 17;
                            break;
                        case "s9150":
                            base = 235;
                            break;
                        case "s9170":
                            base = 275;
                            break;
                        case "s9100":
                        case "s9050":
                        case "w8100":
                            base = 225;
                            break;
                        case "s7000":
                        case "s7150":
                        case "s7150cg":
                            base = 150;
                            break;
                        case "s7150x2":
                            base = 265;
                            break;
                        case "w4100":
                            base = 41;
                            break;
                        case "w5100":
                            base = 52;
                            break;
                        case "w5000":
                        case "w600":
                        case "wx5100":
                            base = 75;
                            break;
                        case "w7100":
                            base = 154;
                            break;
                        case "w9100":
                            base = 281;
                            break;
                        case "wx4100":
                            base = 50;
                            break;
                        case "w4300":
                            base = 46;
                            break;
                        case "w2100":
                            base = 27;
                            break;
                        case "wx7100":
                            base = 130;
                            break;
                        default:
                            // Unlisted FirePro models get 200.
                            base = 200;
                            break;
                    }
                } else {
                    // Names matching neither the Radeon nor the FirePro pattern get 200.
                    base = 200;
                }
            }
        }

        // The per-card figure is scaled by count, so two "radeon rx 580 8gb" cards give 378.
        return base * count;
    }
}
