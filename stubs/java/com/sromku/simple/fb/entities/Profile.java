// Stand-in for Simple Facebook's profile of the signed-in account.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final String id, firstName, lastName, email, birthday, gender;

    public Profile(String id, String firstName, String lastName, String email, String birthday, String gender) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
    }

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public String getBirthday() { return birthday; }
    public String getGender() { return gender; }

    public static class Properties {
        public final List<String> campi = new ArrayList<>();

        public static class Builder {
            private final Properties properties = new Properties();

            public Builder add(String campo) {
                properties.campi.add(campo);
                return this;
            }

            /**
             * The attributes are dropped here; the real builder sends them with the picture
             * request.
             */
            public Builder add(String campo, PictureAttributes attributi) {
                return add(campo);
            }

            public Properties build() {
                return properties;
            }
        }
    }
}
