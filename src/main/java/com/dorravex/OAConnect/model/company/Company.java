/*
 * Company identified by id alone: equals and hashCode ignore title, and the one-argument
 * constructor leaves title null.
 */
package com.dorravex.OAConnect.model.company;

public class Company {
    public String id;
    public String title;

    public Company(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public Company(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Company company = (Company) o;

        // Two null ids count as equal, and a null id never equals a non-null one.
        return !(id != null ? !id.equals(company.id) : company.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
