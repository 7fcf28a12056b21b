/*
 * Empty serializable root type that the other model classes extend.
 */
package com.dorravex.OAConnect.model.base;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
