/*
 * Mutable child profile whose setters each return the same object, so a profile can be built in
 * one chained expression such as new Child().setId(1).setName(n). Equality and hashing cover every
 * field, so a copy counts as equal only when all values match.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;
import java.util.Objects;

/**
 * A child profile of the account; setters chain.
 */
public class Child implements Serializable {

    public enum Sex {
        Unknown, Male, Female
    }

    private long id;
    private String name;
    private String avatar;
    /**
     * A new profile has Unknown sex until setSex is called. setSex stores whatever it is given,
     * including null.
     */
    private Sex sex = Sex.Unknown;
    private String birthday;
    private AgeGroup ageGroup;

    public long getId() {
        return id;
    }

    public Child setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Child setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public Child setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public Child setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Child setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public Child setAgeGroup(AgeGroup ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Child)) return false;
        Child child = (Child) o;
        // A matching id is not enough: a profile whose name or age group changed compares unequal
        // to the old one. The age group is compared through AgeGroup.equals.
        return id == child.id && Objects.equals(name, child.name)
                && Objects.equals(avatar, child.avatar) && sex == child.sex
                && Objects.equals(birthday, child.birthday)
                && Objects.equals(ageGroup, child.ageGroup);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent for
        // hashed collections.
        return Objects.hash(id, name, avatar, sex, birthday, ageGroup);
    }
}
