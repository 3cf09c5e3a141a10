/*
 * Holds the Gender enum, which maps a profile's gender string to MALE, FEMALE or OTHER, each
 * carrying a numeric value, a display name and a short code.
 */
package net.zalvovan;

/**
 * This class provides profile information.<br>
 * 
 */
public class Profile {
    /**
     * This enum defines user's gender.<br>
     * 
     */
    public static enum Gender {
        MALE(0, "Male", "M"), 
        FEMALE(1, "Female", "F"), 
        OTHER(2, "Other", "");

        private int value;
        private String name;
        private String code;

        private Gender(int value, String name, String code) {
            this.value = value;
            this.name = name;
            this.code = code;
        }

        /**
         * Compares case-insensitively with MALE's code and name, then FEMALE's, falling back to
         * OTHER. For example, "f" and "FEMALE" give FEMALE, while "" and "x" give OTHER. OTHER's
         * empty code is never compared, and genderStr must be non-null because equalsIgnoreCase is
         * called on it.
         */
        public static Gender getGender(String genderStr) {
            Gender gender = OTHER;

            if (genderStr.equalsIgnoreCase(MALE.getCode())) {
                gender = MALE;

            } else if (genderStr.equalsIgnoreCase(MALE.getName())) {
                gender = MALE;

            } else if (genderStr.equalsIgnoreCase(FEMALE.getCode())) {
                gender = FEMALE;

            } else if (genderStr.equalsIgnoreCase(FEMALE.getName())) {
                gender = FEMALE;

            } else {
                gender = OTHER;
            }

            return gender;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
