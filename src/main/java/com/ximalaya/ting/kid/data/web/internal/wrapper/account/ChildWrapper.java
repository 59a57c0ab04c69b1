/*
 * Converts a child record into a domain Child by chaining setters on a new instance.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;

public class ChildWrapper implements Convertible<Child> {
    public long id;
    public String nickName;
    public String logoPic;
    public int sex;
    public long ageGroupId;
    public String birthday;

    @Override
    public Child convert() {
        Child child = new Child();
        // The age group is built from its id alone, with null as its second argument.
        child.setAgeGroup(new AgeGroup(ageGroupId, null))
                .setId(id)
                .setName(nickName)
                .setAvatar(logoPic)
                .setSex(sex == 1 ? Child.Sex.Male : (
                        sex == 2 ? Child.Sex.Female : Child.Sex.Unknown))
                .setBirthday(birthday);
        return child;
    }
}
