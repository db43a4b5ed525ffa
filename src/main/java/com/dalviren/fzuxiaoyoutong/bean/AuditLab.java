/*
 * Holds two lists of entries awaiting audit, one of persons and one of enterprises, reached
 * through a shared instance that get() creates on first use. The add methods build a bean from raw
 * strings and append it. The clear methods empty the lists in place. The lists are typed Object,
 * so readers must cast each element back to AuditPersonBean or EnterpriseBean.
 */
package com.dalviren.fzuxiaoyoutong.bean;

import java.util.ArrayList;
import java.util.List;

public class AuditLab {
    private static AuditLab sAuditLab;
    public List<Object> enterpriseDataList;
    public List<Object> personDataList;

    /**
     * The first call creates the shared instance and later calls return it; the constructor is
     * public, so separately built instances keep their own lists.
     */
    public static AuditLab get() {
        if (null == sAuditLab)
            sAuditLab = new AuditLab();
        return sAuditLab;
    }

    public AuditLab() {
        personDataList = new ArrayList<>();
        enterpriseDataList = new ArrayList<>();
    }

    public void clearAll() {
        personDataList.clear();
        enterpriseDataList.clear();
    }

    public void clearPersonList() {
        personDataList.clear();
    }

    public void clearEnterpriseList() {
        enterpriseDataList.clear();
    }

    /**
     * recordId goes through Integer.parseInt, so a null or non-numeric id throws
     * NumberFormatException before anything is added. For example, "42" becomes id 42.
     */
    public void addPerson(String name, String filePath, String applyTime, String recordId, String identity) {
        AuditPersonBean person = new AuditPersonBean();
        person.setId(Integer.parseInt(recordId));
        person.setName(name);
        person.setFilePath(filePath);
        person.setApplyTime(applyTime);
        person.setIdentityauth(identity);
        personDataList.add(person);
    }

    /**
     * Unlike addPerson, the record id is stored as the given string, without parsing.
     */
    public void addEnterprise(String name, String businessType, String applyTime, String recordId) {
        EnterpriseBean enterprise = new EnterpriseBean();
        enterprise.setId(recordId);
        enterprise.setName(name);
        enterprise.setBusinessType(businessType);
        enterprise.setApplyTime(applyTime);
        enterpriseDataList.add(enterprise);
    }

}
