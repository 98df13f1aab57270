package net.garrania.ballistic;

/**
 * 外弹道模型：给出重力加速度与阻力加速度。
 *
 * <p>两种内建实现：</p>
 * <ul>
 *   <li>{@link Linear}：恒定重力 + 阻力加速度 {@code formDrag * v}（{@code quadratic} 时为 {@code formDrag * v²}）；</li>
 *   <li>{@link Quadratic}：恒定重力 + 二次阻力加速度 {@code k * v²}。</li>
 * </ul>
 */
public interface ExternalBallistics {

    /** 竖直向下的重力加速度（取正）。 */
    double gravity();

    /**
     * 给定当前速率，阻力加速度的大小；内建实现均截顶到不超过 {@code speed}。
     */
    double dragAcceleration(double speed);

    /** 线性（可选二次）阻力模型。 */
    record Linear(double gravity, double formDrag, boolean quadratic) implements ExternalBallistics {

        /** 默认参数：重力 0.05、阻力系数 0.01、线性阻力。 */
        public static final Linear CBC_DEFAULT = new Linear(0.05, 0.01, false);

        public Linear {
            if (!(gravity > 0)) {
                throw new IllegalArgumentException("gravity 必须为正（数据包里负值的相反数）");
            }
            if (!(formDrag >= 0)) {
                throw new IllegalArgumentException("formDrag 不能为负");
            }
        }

        @Override
        public double dragAcceleration(double speed) {
            double drag = formDrag * speed;
            if (quadratic) {
                drag *= speed;
            }
            // 截顶到 speed
            return Math.min(drag, speed);
        }
    }

    /**
     * 二次阻力模型：{@code a_drag = k * v²}。
     *
     * @param gravity 竖直重力加速度（取正，方向向下）
     * @param k       二次阻力系数
     */
    record Quadratic(double gravity, double k) implements ExternalBallistics {

        public Quadratic {
            if (!(gravity > 0)) {
                throw new IllegalArgumentException("gravity 必须为正");
            }
            if (!(k > 0)) {
                throw new IllegalArgumentException("k 必须为正");
            }
        }

        @Override
        public double dragAcceleration(double speed) {
            // 截顶到 speed
            return Math.min(k * speed * speed, speed);
        }

        /** 穿甲弹预设参数。 */
        public static final Quadratic GB_AP_SHELL = new Quadratic(0.024516625, 0.9043859851521616 * Math.pow(0.377220869121, 2.0) / 3159.9);
    }
}
