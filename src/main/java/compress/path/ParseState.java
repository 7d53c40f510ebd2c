package compress.path;

import compress.bits.BitWriter;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Represents a possible partial parsing of the input.
 *
 */
final class ParseState {
  /**
   * Starting state: root node, mode 0, no open run and no bits spent.
   */
  static final ParseState INITIAL = new ParseState(PathNode.ROOT, 0, 0, 0);
  /** The last node of the written path. */
  private final PathNode node;
  /** The current mode. */
  private final int mode;
  /** The number of characters since the last token. */
  private final int run;
  /** The number of bits emitted. */
  private final int cost;

  private ParseState(PathNode node, int mode, int run, int cost) {
    this.node = node;
    this.mode = mode;
    this.run = run;
    this.cost = cost;
  }

  /** Advances the position by updating the character count. */
  ParseState advance(int pos) {
    // Works on local copies so that this state stays unchanged; each step returns a new state.
    PathNode node = this.node;
    int mode = this.mode;
    int cost = this.cost;
    // Modes 4 and 2 are left for mode 0 before a run is counted. A COSTS entry holds the bit width
    // in its high 16 bits and the token value in its low 16 bits.
    if (mode == 4 || mode == 2) {
      // Write the change back to mode 0 first
      int c = ModeTables.COSTS[mode][0];
      int bits = c >> 16;
      node = node.append(c & 0xffff, bits);
      cost += bits;
      mode = 0;
    }
    // Increment the run, pay the associated cost.
    int run = this.run;
    // Run cost per character: 18 bits when the run starts or reaches 31, 9 bits at 62, otherwise
    // 8. For example, three characters cost 18 + 8 + 8 = 34 bits.
    int extraCost = run == 0 || run == 31 ? 18 : run == 62 ? 9 : 8;
    ParseState newState = new ParseState(node, mode, run + 1, cost + extraCost);
    // If we are about to exceed the maximum run length, flush it.
    if (newState.run == 2078) {
      newState = newState.flushRun(pos + 1);
    }
    return newState;
  }

  /** Completes the current run, if any. */
  ParseState flushRun(int pos) {
    int run = this.run;
    // With no open run, the same instance is returned.
    if (run == 0) {
      return this;
    }
    // The run covers the run characters just before pos. For example, pos 10 with run 3 starts at
    // 7.
    PathNode node = this.node.trimTo(pos - run, run);
    return new ParseState(node, this.mode, 0, this.cost);
  }

  int getRun() {
    return run;
  }

  int getCost() {
    return cost;
  }

  int getMode() {
    return mode;
  }

  /** Returns whether or not the prefix parsed can be encoded within a certain number of bits. */
  boolean fitsWithin(ParseState other) {
    // Add the cost required to change modes.
    int cost = this.cost + (ModeTables.COSTS[mode][other.mode] >> 16);
    // If the other state has a run that this one can't share, add its overhead.
    if (other.run > 0 && (run == 0 || run > other.run)) {
      cost += 10;
    }
    return cost <= other.cost;
  }

  /** Returns the result of switching to the given mode, if needed, and writing a character. */
  ParseState extendMatch(int mode, int ch) {
    int cost = this.cost;
    PathNode node = this.node;
    // If the mode changes, write that token.
    if (mode != this.mode) {
      int c = ModeTables.COSTS[this.mode][mode];
      int bits = c >> 16;
      node = node.append(c & 0xffff, bits);
      cost += bits;
    }
    // Now write the letter.
    int bits = mode == 2 ? 4 : 5;
    node = node.append(ch, bits);
    return new ParseState(node, mode, 0, cost + bits);
  }

  /** Returns the result of writing a shift token followed by a character, keeping the current mode. */
  ParseState addDistance(int mode, int ch) {
    int cost = this.cost;
    PathNode node = this.node;
    // The shift token's width follows the current mode, the character is always 5 bits, and the
    // mode does not change afterwards.
    int shift = this.mode == 2 ? 4 : 5;
    node = node.append(ModeTables.NEXT_MODE[this.mode][mode], shift);
    node = node.append(ch, 5);
    return new ParseState(node, this.mode, 0, cost + shift + 5);
  }

  /** Returns a {@link BitWriter} containing exactly the bits that this state represents. */
  BitWriter encode(byte[] input) {
    Deque<PathNode> nodes = new LinkedList<>();
    // Any open run is flushed first, so it is part of the output.
    PathNode node = this.flushRun(input.length).node;
    while (node != null) {
      // Parent links lead back toward the root. Adding each node at the front gives input order.
      nodes.addFirst(node);
      node = node.parent();
    }
    BitWriter bitBuffer = new BitWriter();
    for (PathNode node3 : nodes) {
      node3.emit(bitBuffer, input);
    }
    return bitBuffer;
  }

  @Override
  public String toString() {
    // The "bytes" field shows the open run length.
    return String.format("%s bits=%d bytes=%d", ModeTables.MODE_NAMES[mode], cost, run);
  }
}
