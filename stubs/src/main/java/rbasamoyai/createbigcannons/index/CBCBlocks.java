// Stand-in for CBC 5's registration classes (rbasamoyai.createbigcannons.index.CBCBlocks and friends): the CBC blocks, items,
// block entity types and entity types the host builds cannons from, registered in BuiltInRegistries when this class loads.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonTubeBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.BigCannonBreechStrengthHandler;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.BigCannonCommonShellProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.config.InertBigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCartridgeBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.solid_shot.SolidShotProjectile;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.BigCannonProjectilePropertiesComponent;
import rbasamoyai.createbigcannons.munitions.config.components.ExplosionPropertiesComponent;

/**
 * Registers everything straight into the vanilla registries as soon as this class loads, where CBC
 * goes through NeoForge registration. So it has to load before those registries are frozen, or
 * Registry.register throws.
 */
public class CBCBlocks {
    public static final EntityType<FuzedBigCannonProjectile> HE_SHELL_ENTITY = entity("he_shell", EntityType.Builder.<FuzedBigCannonProjectile>of(FuzedBigCannonProjectile::new, MobCategory.MISC).sized(0.8f, 0.8f));
    public static final EntityType<SolidShotProjectile> SOLID_SHOT_ENTITY = entity("solid_shot", EntityType.Builder.<SolidShotProjectile>of(SolidShotProjectile::new, MobCategory.MISC).sized(0.8f, 0.8f));
    public static final EntityType<PitchOrientedContraptionEntity> PITCH_CONTRAPTION = entity("pitch_contraption", EntityType.Builder.<PitchOrientedContraptionEntity>of(PitchOrientedContraptionEntity::new, MobCategory.MISC).sized(1, 1));

    public static final CannonMountBlock CANNON_MOUNT = block("cannon_mount", new CannonMountBlock(Properties.of()));
    public static final BigCannonTubeBlock STEEL_CANNON_BARREL = block("steel_cannon_barrel", new BigCannonTubeBlock(Properties.of(), BigCannonMaterial.STEEL));
    public static final BigCannonTubeBlock STEEL_CANNON_CHAMBER = block("steel_cannon_chamber", new BigCannonTubeBlock(Properties.of(), BigCannonMaterial.STEEL));
    public static final BigCannonTubeBlock CAST_IRON_CANNON_BARREL = block("cast_iron_cannon_barrel", new BigCannonTubeBlock(Properties.of(), BigCannonMaterial.CAST_IRON));
    public static final BigCannonTubeBlock CAST_IRON_CANNON_CHAMBER = block("cast_iron_cannon_chamber", new BigCannonTubeBlock(Properties.of(), BigCannonMaterial.CAST_IRON));
    public static final Block STEEL_SLIDING_BREECH = block("steel_sliding_breech", new Block(Properties.of()));
    public static final Block STEEL_QUICKFIRING_BREECH = block("steel_quickfiring_breech", new Block(Properties.of()));
    public static final PowderChargeBlock POWDER_CHARGE = block("powder_charge", new PowderChargeBlock(Properties.of()));
    public static final BigCartridgeBlock BIG_CARTRIDGE = block("big_cartridge", new BigCartridgeBlock(Properties.of()));
    public static final ProjectileBlock<FuzedBigCannonProjectile> HE_SHELL = block("he_shell", new ProjectileBlock<>(Properties.of(), HE_SHELL_ENTITY));
    public static final ProjectileBlock<SolidShotProjectile> SOLID_SHOT = block("solid_shot", new ProjectileBlock<>(Properties.of(), SOLID_SHOT_ENTITY));

    public static final BlockEntityType<CannonMountBlockEntity> CANNON_MOUNT_BE = blockEntity("cannon_mount",
        BlockEntityType.Builder.of((p, s) -> new CannonMountBlockEntity(CBCBlocks.CANNON_MOUNT_BE, p, s), CANNON_MOUNT));
    public static final BlockEntityType<BigCannonBlockEntity> CANNON_BE = blockEntity("cannon",
        BlockEntityType.Builder.of((p, s) -> new BigCannonBlockEntity(CBCBlocks.CANNON_BE, p, s), STEEL_CANNON_BARREL, STEEL_CANNON_CHAMBER));

    static {
        BigCannonBreechStrengthHandler.setStrength(STEEL_SLIDING_BREECH, 4);
        BigCannonBreechStrengthHandler.setStrength(STEEL_QUICKFIRING_BREECH, 2);
        // Both shells share one set of flight values fixed in code, where CBC loads each
        // munition's properties from datapack files.
        BallisticPropertiesComponent shellFlight = new BallisticPropertiesComponent(-0.05, 0.01, false);
        CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE.setProperties(HE_SHELL_ENTITY, new BigCannonCommonShellProperties(
            shellFlight, new BigCannonProjectilePropertiesComponent(0), new ExplosionPropertiesComponent(4)));
        CBCMunitionPropertiesHandlers.INERT_BIG_CANNON_PROJECTILE.setProperties(SOLID_SHOT_ENTITY, new InertBigCannonProjectileProperties(
            shellFlight, new BigCannonProjectilePropertiesComponent(0)));
    }

    /** Host: registers everything (loading this class does it). */
    public static void register() {}

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("createbigcannons", path); }

    private static <T extends Block> T block(String path, T block) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), block);
        Registry.register(BuiltInRegistries.ITEM, id(path), new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static <T extends BlockEntity> BlockEntityType<T> blockEntity(String path, BlockEntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(path), builder.build(null));
    }

    private static <T extends Entity> EntityType<T> entity(String path, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id(path), builder.build(path));
    }
}
