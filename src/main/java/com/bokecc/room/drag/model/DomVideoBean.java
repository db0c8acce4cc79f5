/*
 * A nested model of one window message: value holds the operation and rid, and data holds display
 * mode, position, scroll and page property. CCViewComparator sorts lists of these by position
 * zIndex and then receiveTime. Only some fields have setters, so code that rebuilds a message can
 * change operation, rid, data and the parts of data, while type, receiveTime and message_from keep
 * their parsed values.
 */
package com.bokecc.room.drag.model;

/**
 * A window operation on the board (a document, video, inserted media or shared screen), as the
 * room sends it: who sent it and its value. Positions and sizes are rates of the board.
 */
public class DomVideoBean {
    private String message_from;
    private ValueBean value;

    public String getMessage_from() {
        return message_from;
    }

    public ValueBean getValue() {
        return value;
    }

    public static class ValueBean {
        private String type;
        private String operation;
        private String rid;
        /**
         * The tiebreak when two windows share a zIndex; it has no setter, so only parsing fills
         * it.
         */
        private long receiveTime;
        /**
         * May be null, and CCViewComparator then treats the entry as zIndex 0.
         */
        private DataBean data;

        public String getType() {
            return type;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public long getReceiveTime() {
            return receiveTime;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Every part may be missing: position, scrollTo and property stay null until parsed or
         * set, and display and pptDisplay read as 0, which is outside the listed display values 1
         * to 3.
         */
        public static class DataBean {
            /** 1: dragged or restored, 2: minimized, 3: maximized. */
            private int display;
            /** 0: the page fits the window, else it keeps its own size. */
            private int pptDisplay;
            private PositionBean position;
            /**
             * Has no setter, so a scroll position only arrives through parsing.
             */
            private DocScrollData scrollTo;
            /**
             * Being a DocPageInfo, it gives the window's docid, page, totalPage and the rest
             * straight from this object.
             */
            private PropertyBean property;

            public int getDisplay() {
                return display;
            }

            public void setDisplay(int display) {
                this.display = display;
            }

            public int getPptDisplay() {
                return pptDisplay;
            }

            public void setPptDisplay(int pptDisplay) {
                this.pptDisplay = pptDisplay;
            }

            public PositionBean getPosition() {
                return position;
            }

            /**
             * Replacing the position changes where the window sorts, because ordering reads zIndex
             * from it.
             */
            public void setPosition(PositionBean position) {
                this.position = position;
            }

            public DocScrollData getScrollTo() {
                return scrollTo;
            }

            public PropertyBean getProperty() {
                return property;
            }

            public void setProperty(PropertyBean property) {
                this.property = property;
            }

            public static class PositionBean {
                /**
                 * All four are rates of the board: left 0.25 on a 1200 px wide board puts the left
                 * edge at 300 px, and width and height scale the same way.
                 */
                private double left;
                private double top;
                private double width;
                private double height;
                /**
                 * A missing value reads as 0, so a window with no zIndex sorts the same as one
                 * with no position.
                 */
                private int zIndex;

                public double getLeft() {
                    return left;
                }

                public void setLeft(double left) {
                    this.left = left;
                }

                public double getTop() {
                    return top;
                }

                public void setTop(double top) {
                    this.top = top;
                }

                public double getWidth() {
                    return width;
                }

                public void setWidth(double width) {
                    this.width = width;
                }

                public double getHeight() {
                    return height;
                }

                public void setHeight(double height) {
                    this.height = height;
                }

                public int getzIndex() {
                    return zIndex;
                }

                public void setzIndex(int zIndex) {
                    this.zIndex = zIndex;
                }
            }

            /** The document page of the window, and for video windows whose stream it is. */
            public static class PropertyBean extends DocPageInfo {
                /**
                 * flag can be set, while streamId and uid can only be read, so they come from
                 * parsing alone.
                 */
                private String flag;
                private String streamId;
                private String uid;

                public String getFlag() {
                    return flag;
                }

                public void setFlag(String flag) {
                    this.flag = flag;
                }

                public String getStreamId() {
                    return streamId;
                }

                public String getUid() {
                    return uid;
                }
            }
        }
    }
}
