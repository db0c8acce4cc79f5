package com.bokecc.room.drag.model;

/**
 * One DOM message of the room (a video, document or media window moved, resized, opened or
 * closed), as Gson reads it: {"message_from", "value": {"type", "rid", "operation",
 * "receiveTime", "data": {"position": {"top", "left", "width", "height", "zIndex"}, ...}}}.
 */
public class DomVideoBean {
    private ValueBean value;

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private long receiveTime;
        private DataBean data;

        public long getReceiveTime() {
            return receiveTime;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private PositionBean position;

            public PositionBean getPosition() {
                return position;
            }

            public static class PositionBean {
                private int zIndex;

                public int getzIndex() {
                    return zIndex;
                }
            }
        }
    }
}
