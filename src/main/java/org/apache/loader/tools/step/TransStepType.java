/*
 * Lists the transform step kinds, each tied to a lowercase string equal to its constant name, with
 * lookup by that string and checks for the input, output and transform kinds.
 */
package org.apache.loader.tools.step;

import org.apache.sqoop.common.SqoopException;

public enum TransStepType {
  input("input"), output("output"), transform("transform"), unknown("unknown");

  private String value;

  TransStepType(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  public static TransStepType getTypeByValue(String value) {
	for (TransStepType type : values()) {
      // The match is exact and case-sensitive, so Input raises UNKNOWN_STEP_TYPE.
      if (type.value.equals(value)) {
        return type;
      }
    }

    throw new SqoopException(StepError.UNKNOWN_STEP_TYPE);
  }


  /**
   * Tests the argument, not this constant: input.isInputStep(output) is false.
   */
  public boolean isInputStep(TransStepType type){
    switch (type) {
      case input:
        return true;
      default:
        return false;
    }
  }


  public boolean isOutputStep(TransStepType type){
    switch (type) {
      case output:
        return true;
      default:
        return false;
    }
  }

 
  public boolean isNormalStep(TransStepType type){
    switch (type) {
      case transform:
        return true;
      default:
        return false;
    }
  }
 
}
