/*
 * Stores one solver row's coefficients as a singly linked list threaded through three parallel
 * arrays, so entries can be inserted in id order and unlinked without shifting elements. add, set
 * and remove keep the list in order and keep each SolverVariable's bookkeeping in step:
 * usageInRowCount, plus addToRow and removeFromRow with the owning row. Which free slot an insert
 * takes depends on lastAvailable and ensureFirstAvailableIsAfterEnd, and the arrays double when no
 * slot is free. updateFromRow substitutes another row's definition into this one by combining
 * getValue, remove and add.
 */
package app.solver;

import java.util.Arrays;

/**
 * Row variables kept as a linked list inside parallel arrays, sorted by variable id.
 */
public class ArrayLinkedVariables implements SolverRow.RowVariables {
  /**
   * Coefficients strictly between -0.001 and 0.001 count as zero in add, so adding 0.0005 is
   * ignored.
   */
  private static float EPSILON = 0.001F;
  private final SolverRow owner;
  /**
   * Number of linked entries; every traversal also stops after this many steps, which bounds each
   * walk.
   */
  int currentSize = 0;
  protected final SolverCache cache;
  /**
   * Current capacity of the three arrays; it starts at 8 and doubles when add or set finds no free
   * slot.
   */
  private int ROW_SIZE = 8;
  private SolverVariable candidate = null;
  /**
   * Variable id held by each slot; remove writes -1 here so the slot can be found and reused
   * later.
   */
  private int[] arrayIndices = new int[ROW_SIZE];
  /**
   * Slot of the next entry in id order, or -1 at the tail.
   */
  private int[] arrayNextIndices = new int[ROW_SIZE];
  private float[] arrayValues = new float[ROW_SIZE];
  /**
   * Slot of the list head, which holds the lowest id, or -1 when the row is empty.
   */
  private int firstAvailable = -1;
  /**
   * While slots are handed out one after another, this is the highest slot used so far; once the
   * arrays have been filled, it records the most recently freed slot as the next candidate for
   * reuse.
   */
  private int lastAvailable = -1;
  /**
   * Switches the free-slot choice from appending at lastAvailable + 1 to reusing a freed slot.
   */
  private boolean ensureFirstAvailableIsAfterEnd = false;

  ArrayLinkedVariables(SolverRow owner, SolverCache cache) {
    this.owner = owner;
    this.cache = cache;
  }

  @Override
  public int size() {
    return currentSize;
  }

  @Override
  public float getValueAt(int index) {
    // Walks from the head, so position 0 is the lowest id; an index at or past size() returns 0.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      if (count == index) {
        return arrayValues[i];
      }
      i = arrayNextIndices[i];
      count++;
    }
    return 0;
  }

  @Override
  public final float getValue(SolverVariable variable) {
    // Linear search by id; a variable that is not in the row reads as 0.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      if (arrayIndices[i] == variable.id) {
        return arrayValues[i];
      }
      i = arrayNextIndices[i];
      count++;
    }
    return 0;
  }

  @Override
  public boolean contains(SolverVariable variable) {
    int count = 0;
    if (firstAvailable == -1) {
      return false;
    }
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      if (arrayIndices[i] == variable.id) {
        return true;
      }
      i = arrayNextIndices[i];
      count++;
    }
    return false;
  }

  @Override
  public SolverVariable getVariable(int index) {
    // Maps the slot's id back to its variable through the cache; an out-of-range index returns
    // null.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      if (count == index) {
        return cache.indexedVariables[arrayIndices[i]];
      }
      i = arrayNextIndices[i];
      count++;
    }
    return null;
  }

  @Override
  public void divideAll(float value) {
    // Divides every coefficient in place; float rules apply, so a divisor of 0 yields infinities
    // or NaN.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      arrayValues[i] = arrayValues[i] / value;
      i = arrayNextIndices[i];
      count++;
    }
  }

  @Override
  public void invert() {
    // Negates every coefficient, so 2x - y becomes -2x + y.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      arrayValues[i] *= -1;
      i = arrayNextIndices[i];
      count++;
    }
  }

  @Override
  public void add(SolverVariable variable, float value, boolean removeFromDefinition) {

    // Near-zero contributions are dropped before any bookkeeping, so they never add an entry or
    // touch the usage count.
    if (value > -EPSILON && value < EPSILON) {
      return;
    }
    // Empty row: the entry becomes the only node, in slot 0, and in sequential mode lastAvailable
    // moves from -1 to 0.
    if (firstAvailable == -1) {
      // first value, lets add it!
      firstAvailable = 0;
      arrayValues[firstAvailable] = value;
      arrayIndices[firstAvailable] = variable.id;
      arrayNextIndices[firstAvailable] = -1;
      variable.usageInRowCount++;
      variable.addToRow(owner);
      currentSize++;
      if (!ensureFirstAvailableIsAfterEnd) {
        lastAvailable++;
        if (lastAvailable >= arrayIndices.length) {
          ensureFirstAvailableIsAfterEnd = true;
          lastAvailable = arrayIndices.length - 1;
        }
      }
      return;
    }
    int count = 0;
    int i = firstAvailable;
    // Tracks the last visited slot with a smaller id, which is the node the new entry must follow
    // to keep id order.
    int earlyIndex = -1;
    while (i != -1 && count < currentSize) {
      if (arrayIndices[i] == variable.id) {
        // variables matches, accumulate the value
        arrayValues[i] += value;
        // An accumulated value that lands near zero is snapped to 0 so the entry gets unlinked;
        // for example 0.5 plus -0.4995 leaves 0.0005, which becomes 0.
        if (arrayValues[i] > -EPSILON && arrayValues[i] < EPSILON) {
          arrayValues[i] = 0;
        }
        if (arrayValues[i] == 0) {
            if (i == firstAvailable) {
                // if we are at the head of the list
                firstAvailable = arrayNextIndices[i];
            }
            else {
                // mid list value are 0 - lets make this easy!
                arrayNextIndices[earlyIndex] = arrayNextIndices[i];
            }
          // get rid of the variable from the row if it's close to 0
          if (removeFromDefinition) {
            variable.removeFromRow(owner);
          }
          // In reuse mode the unlinked slot becomes the next candidate for insertion.
          if (ensureFirstAvailableIsAfterEnd) {
            lastAvailable = i;
          }
          variable.usageInRowCount--;
          currentSize--;
        }
        return;
      }
      if (arrayIndices[i] < variable.id) {
        earlyIndex = i;
      }
      i = arrayNextIndices[i];
      count++;
    }
    // Variable not found, so a slot is chosen. Starting from an empty row, adding id 5 uses slot
    // 0; adding id 3 then takes slot 1 (lastAvailable + 1), links slot 1 to slot 0 and becomes the
    // head, giving the order 3 then 5.
    i = lastAvailable + 1;
    // In reuse mode the remembered slot is taken only if remove marked it with -1; otherwise i is
    // pushed past the end to force the search below.
    if (ensureFirstAvailableIsAfterEnd) {
      if (arrayIndices[lastAvailable] != -1) {
        i = arrayIndices.length;
      } else {
        i = lastAvailable;
      }
    }
    // When the arrays are not full, scan for a slot that remove has freed.
    if (i >= arrayIndices.length && currentSize < arrayIndices.length) {
      for (int j = 0; j < arrayIndices.length; j++) {
        if (arrayIndices[j] == -1) {
          i = j;
          break;
        }
      }
    }
    // No free slot, so capacity doubles. With 8 slots the new entry goes to slot 8, and
    // lastAvailable is set to 7 before being advanced to 8 further down.
    if (i >= arrayIndices.length) {
      i = arrayIndices.length;
      ROW_SIZE *= 2;
      ensureFirstAvailableIsAfterEnd = false;
      lastAvailable = i - 1;
      arrayValues = Arrays.copyOf(arrayValues, ROW_SIZE);
      arrayIndices = Arrays.copyOf(arrayIndices, ROW_SIZE);
      arrayNextIndices = Arrays.copyOf(arrayNextIndices, ROW_SIZE);
    }
    arrayIndices[i] = variable.id;
    arrayValues[i] = value;
    // Splices the entry in after the predecessor found during the walk, or makes it the new head
    // when every existing id is larger.
    if (earlyIndex != -1) {
      arrayNextIndices[i] = arrayNextIndices[earlyIndex];
      arrayNextIndices[earlyIndex] = i;
    } else {
      arrayNextIndices[i] = firstAvailable;
      firstAvailable = i;
    }
    // increase the use of this variable
    variable.usageInRowCount++;
    variable.addToRow(owner);
    currentSize++;
    if (!ensureFirstAvailableIsAfterEnd) {
      // self explanatory, we use this to avoid checking if we are at the end of the array
      lastAvailable++;
    }
    // Reaching the end of the arrays switches to reuse mode and pins lastAvailable to the last
    // slot.
    if (lastAvailable >= arrayIndices.length) {
      ensureFirstAvailableIsAfterEnd = true;
      lastAvailable = arrayIndices.length - 1;
    }
  }

  @Override
  public final float remove(SolverVariable variable, boolean removeFromDefinition) {
    // Clears the cached candidate if it is the variable being removed, even when the row does not
    // hold that variable.
    if (candidate == variable) {
      candidate = null;
    }
    if (firstAvailable == -1) {
      return 0;
    }
    int count = 0;
    int i = firstAvailable;
    // Predecessor of the current node, needed to unlink an entry that is not the head.
    int earlyPreviousIndex = -1;
    while (i != -1 && count < currentSize) {
      if (arrayIndices[i] == variable.id) {
        if (i == firstAvailable) {
          // if we are at the head of the list
          firstAvailable = arrayNextIndices[i];
        } else {
          // unlink from the previous entry
          arrayNextIndices[earlyPreviousIndex] = arrayNextIndices[i];
        }
        // detach the row from the variable
        if (removeFromDefinition) {
          variable.removeFromRow(owner);
        }
        variable.usageInRowCount--;
        currentSize--;
        // Marks the slot free so later inserts can find it; the value stays readable for the
        // return below.
        arrayIndices[i] = -1;
        if (ensureFirstAvailableIsAfterEnd) {
          lastAvailable = i;
        }
        // Returns the removed coefficient; a variable that is not in the row gives 0.
        return arrayValues[i];
      }
      earlyPreviousIndex = i;
      i = arrayNextIndices[i];
      count++;
    }
    return 0;
  }

  @Override
  public final void clear() {
    // Detaches the row from each referenced variable, then resets the head, size and slot markers;
    // array contents stay in place and are overwritten by later inserts.
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      SolverVariable variable = cache.indexedVariables[arrayIndices[i]];
      if (variable != null) {
        variable.removeFromRow(owner);
      }
      i = arrayNextIndices[i];
      count++;
    }
    firstAvailable = -1;
    lastAvailable = -1;
    ensureFirstAvailableIsAfterEnd = false;
    currentSize = 0;
  }

  @Override
  public final void set(SolverVariable variable, float value) {
    // Setting exactly 0 removes the entry and also detaches the row from the variable's
    // definition.
    if (value == 0) {
      remove(variable, true);
      return;
    }

    if (firstAvailable == -1) {
      // first value, lets add it!
      firstAvailable = 0;
      arrayValues[firstAvailable] = value;
      arrayIndices[firstAvailable] = variable.id;
      arrayNextIndices[firstAvailable] = -1;
      variable.usageInRowCount++;
      variable.addToRow(owner);
      currentSize++;
      if (!ensureFirstAvailableIsAfterEnd) {
        lastAvailable++;
        if (lastAvailable >= arrayIndices.length) {
          ensureFirstAvailableIsAfterEnd = true;
          lastAvailable = arrayIndices.length - 1;
        }
      }
      return;
    }
    int count = 0;
    int i = firstAvailable;
    int earlyIndex = -1;
    while (i != -1 && count < currentSize) {
      if (arrayIndices[i] == variable.id) {
        // variables matches, lets set the new value
        arrayValues[i] = value;
        return;
      }
      if (arrayIndices[i] < variable.id) {
        earlyIndex = i;
      }
      i = arrayNextIndices[i];
      count++;
    }
    i = lastAvailable + 1;
    if (ensureFirstAvailableIsAfterEnd) {
      if (arrayIndices[lastAvailable] != -1) {
        i = arrayIndices.length;
      } else {
        i = lastAvailable;
      }
    }
    if (i >= arrayIndices.length && currentSize < arrayIndices.length) {
      for (int j = 0; j < arrayIndices.length; j++) {
        if (arrayIndices[j] == -1) {
          i = j;
          break;
        }
      }
    }
    if (i >= arrayIndices.length) {
      i = arrayIndices.length;
      ROW_SIZE *= 2;
      ensureFirstAvailableIsAfterEnd = false;
      lastAvailable = i - 1;
      arrayValues = Arrays.copyOf(arrayValues, ROW_SIZE);
      arrayIndices = Arrays.copyOf(arrayIndices, ROW_SIZE);
      arrayNextIndices = Arrays.copyOf(arrayNextIndices, ROW_SIZE);
    }
    arrayIndices[i] = variable.id;
    arrayValues[i] = value;
    if (earlyIndex != -1) {
      arrayNextIndices[i] = arrayNextIndices[earlyIndex];
      arrayNextIndices[earlyIndex] = i;
    } else {
      arrayNextIndices[i] = firstAvailable;
      firstAvailable = i;
    }
    // increase the use of this variable
    variable.usageInRowCount++;
    variable.addToRow(owner);
    currentSize++;
    if (!ensureFirstAvailableIsAfterEnd) {
      // self explanatory, we use this to avoid checking if we are at the end of the array
      lastAvailable++;
    }
    // Unlike add, set also enters reuse mode as soon as the entry count reaches capacity.
    if (currentSize >= arrayIndices.length) {
      ensureFirstAvailableIsAfterEnd = true;
    }
    if (lastAvailable >= arrayIndices.length) {
      ensureFirstAvailableIsAfterEnd = true;
      lastAvailable = arrayIndices.length - 1;
    }
  }

  @Override
  public float updateFromRow(SolverRow sourceRow, boolean removeFromDefinition) {
    // Substitution: if this row holds c times the source row's variable, that term is replaced by
    // c times each term of the source row. With c = 2 and source terms y: 3 and z: -1, this adds
    // 6y and -2z. Returns c; when the variable is absent c is 0, and every add below then does
    // nothing.
    float value = getValue(sourceRow.variable);
    remove(sourceRow.variable, removeFromDefinition);
    SolverRow.RowVariables variables = sourceRow.variables;
    int count = variables.size();
    for (int i = 0; i < count; i++) {
      SolverVariable variable = variables.getVariable(i);
      float amount = variables.getValue(variable);
      add(variable, amount * value, removeFromDefinition);
    }
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Lists the entries in id order as " -> value : variable" segments; an empty row produces no
    // segments.
    String result2 = "";
    int count = 0;
    int i = firstAvailable;
    while (i != -1 && count < currentSize) {
      result2 += " -> ";
      result2 += arrayValues[i] + " : ";
      result2 += cache.indexedVariables[arrayIndices[i]];
      i = arrayNextIndices[i];
      count++;
    }
    return result2;
  }
}
