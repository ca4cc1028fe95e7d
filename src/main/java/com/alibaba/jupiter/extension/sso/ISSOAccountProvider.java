package com.alibaba.jupiter.extension.sso;

/**
 * The account the H5 pages act for: 1 person, 2 legal entity.
 */
public interface ISSOAccountProvider {

    int getAccountType();

    String getUserName();

    String getIdCard();

    String getPublicKey();
}
