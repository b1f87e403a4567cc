/*
 * Orders operations by epoch, then Lamport counter, then client number, packing epoch and counter
 * into one long. compareTo, toString and the getters read the top 16 bits as the epoch and the low
 * 48 as the counter.
 */
package com.naver.kaleido;

class PrivTimestamp {

  public static final class Timestamp implements Comparable<Timestamp> {

    /**
     * Long.MIN_VALUE gives epoch -32768 with counter 0 and the lowest client, so no timestamp
     * compares below it and it prints as E0 L0 C0.
     */
    public static final Timestamp oldest = new Timestamp(Long.MIN_VALUE, Integer.MIN_VALUE);
    private final long epochLamport;
    private final int clientNum;

    public Timestamp(long epochLamport, int clientNum) {
      this.epochLamport = epochLamport;
      this.clientNum = clientNum;
    }

    public Timestamp(OperationId oid) {
      // Epoch 1 with counter 5 packs to 0x0001000000000005; the counter must fit in 48 bits or it
      // overwrites epoch bits.
      this.epochLamport = (((long) oid.getEpoch()) << 48) | oid.getLamport();
      this.clientNum = oid.getClientNum();
    }

    @Override
    public boolean equals(Object obj) {
      boolean result = false;
      if (obj != null) {
        if (obj == this) {
          result = true;
        } else if (obj instanceof Timestamp) {
          Timestamp other = (Timestamp) obj;
          result = epochLamport == other.epochLamport && clientNum == other.clientNum;
        }
      }
      return result;
    }

    /**
     * The result's size shows which part decided: ±3 epoch, ±2 counter, ±1 client. The client
     * difference is taken in long so MIN_VALUE against MAX_VALUE cannot overflow.
     */
    @Override
    public int compareTo(Timestamp other) {
      int epoch = (int) (this.epochLamport >> 48) - (int) (other.epochLamport >> 48);
      if (epoch != 0) {
        return epoch > 0 ? 3 : -3;
      }

      long lamport = (this.epochLamport & 0x0000FFFFFFFFFFFFL) - (other.epochLamport & 0x0000FFFFFFFFFFFFL);
      if (lamport != 0) {
        return lamport > 0 ? 2 : -2;
      }

      long clientNum = (long) this.clientNum - (long) other.clientNum;
      if (clientNum != 0) {
        return clientNum > 0 ? 1 : -1;
      }
      return 0;
    }

    @Override
    public String toString() {
      short epoch = (short) (epochLamport >> 48);
      return String.format("E%d L%d C%d", epoch - Short.MIN_VALUE, epochLamport & 0x0000FFFFFFFFFFFFL, clientNum - (long) Integer.MIN_VALUE);
    }

    public long getEpochLamport() {
      return epochLamport;
    }

    public short getEpoch() {
      return (short) (epochLamport >> 48);
    }

    public int getClientNum() {
      return clientNum;
    }

    @Override
    public int hashCode() {
      final int prime = 37;
      int result = 13135;
      result += (int) (epochLamport >>> 32);
      result = result * prime + (int) epochLamport;
      result = result * prime + clientNum;
      return result;
    }
  }
}
